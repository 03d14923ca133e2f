/*
 * Sends one change to a group's record on the server: its QQ group list when flag is 1, otherwise
 * its honour list, joined into newline-separated text. The method first checks its inputs and the
 * login state, and on any failure it reports onFailed through the callback and returns. Otherwise
 * it shows a loading dialog, builds a signed GET URL and hands it to NetworkHelper, whose
 * callbacks report the server's flag and close the dialog.
 */
package unnamed;

import android.app.Activity;
import android.text.TextUtils;

import com.torbero.sp.entity.GroupInfo;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONObject;

/**
 * 提交社团QQ群或社团荣誉
 */
public class GroupHonourCommitter {

    /**
     * Created anew for each commit call and closed by the request callbacks.
     */
    private LoadingDialog loadingDialog;
    public interface CommitCallback {
        public void onSuccess();
        public void onFailed();
    }


    /**
     * Checks run in this order: null groupInfo, no data connection (toast), no logged-in user
     * (login dialog), and a user without a group (toast). Each failure calls onFailed before any
     * dialog appears, and the callback must be non-null.
     */
    public void commitGroupOrHonour(final Activity mActivity, int flag, GroupInfo groupInfo, final CommitCallback onSuccessListener){
        if(groupInfo == null){
            onSuccessListener.onFailed();
            return;
        }
        if (!NetworkUtils.dataConnected(mActivity)) {
            onSuccessListener.onFailed();
            ToastUtils.showShortToast(mActivity, R.string.no_network);
            return;
        }
        if (SuperPowerApplication.currentUser == null) {
            onSuccessListener.onFailed();
            LoginDialogHelper.showValidateLoginDialog(mActivity);
            return;
        }
        if(SuperPowerApplication.currentUser.getGroup() == null){
            ToastUtils.showShortToast(mActivity,"您还没有社团哦~~");
            onSuccessListener.onFailed();
            return;
        }
        loadingDialog = new LoadingDialog(mActivity);
        loadingDialog.show();
        StringBuilder sb = new StringBuilder();
        sb.append(ApiUrls.GROUP_COMMIT_URL);
        // Parameters are appended with a leading &, so GROUP_COMMIT_URL is expected to already
        // carry a query string. Luid is left out when the user ID is empty.
        sb.append("&id=").append(UrlUtils.encodeParams(groupInfo.getId()));
        if (!TextUtils.isEmpty(SuperPowerApplication.currentUser.getuId())) {
            sb.append("&Luid=").append(
                    UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
        }
        // An empty result sends the literal -1 instead of an empty value. For example, a null or
        // empty qq_group list gives &qq_group=-1, while [a, b] sends the encoded text a\nb.
        if(flag == 1){
            String groupSting = joinLines(groupInfo.getQq_group());
            if(TextUtils.isEmpty(groupSting)){
                sb.append("&qq_group=").append("-1");
            }else{
                sb.append("&qq_group=").append(
                        UrlUtils.encodeParams(groupSting));
            }
        }else{
            String honourSting = joinLines(groupInfo.getGlory());
            if(TextUtils.isEmpty(honourSting)){
                sb.append("&glory=").append("-1");
            }else{
                sb.append("&glory=").append(
                        UrlUtils.encodeParams(honourSting));
            }
        }
        // The sign covers the whole URL built so far and is appended last. If encoding fails, the
        // request is still sent without a sign.
        try {
            String sign = UrlUtils.processEncodeUrl(sb.toString());
            sb.append("&sign=").append(sign);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        NetworkHelper.get(this, sb.toString(), new EmptyApiCallback() {


            // Flag 1 means success. Any other flag calls onFailed and shows the server's msg text.
            @Override
            public void onSuccessed(int flag, String msg, JSONObject result) {
                if(1 == flag){
                    onSuccessListener.onSuccess();
                }else{
                    onSuccessListener.onFailed();
                    ToastUtils.showShortToast(mActivity, result.optString("msg"));
                }
                loadingDialog.dismiss();

            }

            @Override
            public void onFinished() {
                loadingDialog.dismiss();

            }
        });

    }

    /**
     * Joins the items with a newline between each pair and none at the end; for example, [x, y, z]
     * gives x\ny\nz. Null or empty input gives the empty string.
     */
    private String joinLines(List<String> data){
        StringBuilder sb = new StringBuilder();
        if(data == null) {
            return sb.toString();
        }
        for(int i=0;i<data.size();i++){
            sb.append(data.get(i));
            if(i != data.size() -1){
                sb.append("\n");
            }
        }
        return sb.toString();
    }
}
