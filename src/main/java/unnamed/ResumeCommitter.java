/*
 * Posts one section of the user's resume to the server. commit checks the connection and login,
 * then shows a loading dialog. It fills a form map with Luid and accesskey plus the field for the
 * chosen type, read from a Bundle. It signs that map together with shared parameters and queues a
 * POST through the app's Volley queue. The response's flag decides which callback runs, and every
 * path closes the dialog.
 */
package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.torbero.sp.entity.PostRequest;
import com.torbero.superpower.R;
import com.torbero.superpower.SuperPowerApplication;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResumeCommitter {
    /**
     * Section types accepted by commit; each selects one fill method and so one form field.
     */
    public final static int TYPE_SEX = 1;
    public final static int TYPE_SKILL = 2;
    public final static int TYPE_WORKS = 3;
    public final static int TYPE_COOPERATE = 4;
    public final static int TYPE_AWARD = 5;
    public final static int TYPE_EXPERIENCE = 6;




    /**
     * Bundle keys read by the fill methods. Each section reads only its own key, except TYPE_SEX,
     * which reads both SEX_FLAG_KEY and COORD_FLAG_KEY.
     */
    public final static String SEX_FLAG_KEY = "information_mind_sex_falg";
    public final static String COORD_FLAG_KEY = "infomation_coord_flag";
    public final static String WORKS_FLAG_KEY = "prodect_flag";
    public final static String SKILL_FLAG_KEY = "skill_data_flag";
    public final static String AWARD_FLAG_KEY = "award_data_flag";
    public final static String EXPERIENCE_FLAG_KEY = "experience_data_flag";
    public final static String COOPERATE_FLAG_KEY = "cooperate_data_flag";

    /**
     * Created anew by each commit and dismissed by whichever response callback runs.
     */
    private LoadingDialog progressDialog;

    public interface ResumeCallback {
        public void onSuccess();

        public void onFailed();
    }

    /**
     * data must be non-null for any of the six types, because the fill methods read from it
     * directly. onSuccessListener is called without a null check on most paths.
     */
    public void commit(final Activity mActivity,int type,Bundle data,final ResumeCallback onSuccessListener){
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
        progressDialog = new LoadingDialog(mActivity);
        progressDialog.show();


        String Luid = "0";
        String accesskey = "0";
        if (SuperPowerApplication.currentUser != null) {
            Luid = SuperPowerApplication.currentUser.getuId();
            accesskey = SuperPowerApplication.currentUser.getAccesskey();
        }
        //POST RP参数
        HashMap<String,String> rp = new HashMap<String, String>();
        // These two form fields are sent with every section type.
        rp.put("Luid",Luid);
        rp.put("accesskey",accesskey);

        // An unknown type adds no field, so the request still goes out carrying only Luid and
        // accesskey.
        switch (type){
            case TYPE_SEX:
                fillMindSexAndCoord(rp,data);
                break;
            case TYPE_SKILL:
                fillSkill(rp,data);
                break;
            case TYPE_WORKS:
                fillWorks(rp, data);
                break;
            case TYPE_COOPERATE:
                fillCooperate(rp, data);
                break;
            case TYPE_AWARD:
                fillAward(rp, data);
                break;
            case TYPE_EXPERIENCE:
                fillExperience(rp, data);
                break;
        }

        //POST SIGN参数
        HashMap<String,String> other =  new HashMap<String, String>();
        // Parameters used only for signing: the shared resume parameters plus m and a. They are
        // passed to processEncodeUrl together with rp, but only the resulting sign is added to the
        // posted form.
        other.putAll(ApiUrls.RESUME_COMMON_PARAMS);
        other.put("m", "Resume");
        other.put("a", "resumeEdit");

        String sign = UrlUtils.processEncodeUrl(rp,other);
        rp.put("sign", sign);
        // The first argument, 1, matches the value of Volley's Request.Method.POST.
        PostRequest req = new PostRequest(1, ApiUrls.RESUME_EDIT_URL, rp, new Response.Listener<String>() {

            @Override
            public void onResponse(String arg0) {
                // An empty body counts as a failure.
                if(TextUtils.isEmpty(arg0)){
                    onSuccessListener.onFailed();
                    progressDialog.dismiss();
                }else{
                    try {
                        JSONObject json = new JSONObject(arg0);
                        // Only flag 1 means success. Other flags call onFailed and show the
                        // server's msg as a toast.
                        if (1 == json.optInt("flag")) {
                            if (onSuccessListener != null) {
                                onSuccessListener.onSuccess();
                            }
                        }else{
                            onSuccessListener.onFailed();
                            ToastUtils.makeText(mActivity, json.optString("msg"), Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();

                    }  catch (JSONException e) {
                        // A body that is not valid JSON fails the call the same way.
                        onSuccessListener.onFailed();
                        progressDialog.dismiss();

                        e.printStackTrace();
                    }
                    progressDialog.dismiss();
                }
                return;
            }
        }, new Response.ErrorListener() {

            // Network or server errors from Volley end in onFailed, with the dialog closed.
            @Override
            public void onErrorResponse(VolleyError arg0) {
                onSuccessListener.onFailed();
                progressDialog.dismiss();
            }
        });
        // Nothing is sent until the request joins the app's shared queue. Volley delivers the
        // listeners on the main thread by default, so they can touch the dialog and show toasts.
        SuperPowerApplication.getInstance().getRequestQueue().add(req);
    }

    /**
     * Either field may be missing. Each is added only when non-empty, so blank values are not sent
     * at all.
     */
    private void fillMindSexAndCoord(HashMap<String,String> rp,Bundle data){
        String sex = data.getString(SEX_FLAG_KEY);
        String location = data.getString(COORD_FLAG_KEY);
        if(!TextUtils.isEmpty(sex)){
             rp.put("mind_sex", sex);
        }
        if(!TextUtils.isEmpty(location)){
            rp.put("coord", location);
        }
    }

    /**
     * Each remaining fill method copies one Bundle string into one form field and skips null or
     * empty text; for example, an empty skill string leaves skill out of the request.
     */
    private void fillSkill(HashMap<String,String> rp,Bundle data){
        String string = data.getString(SKILL_FLAG_KEY);
        if(!TextUtils.isEmpty(string)) {
            rp.put("skill", string);
        }

    }
    private void fillWorks(HashMap<String,String> rp,Bundle data){
        String resume_work = data.getString(WORKS_FLAG_KEY);
        if(!TextUtils.isEmpty(resume_work)){
            rp.put("works", resume_work);
        }
    }
    private void fillAward(HashMap<String,String> rp,Bundle data){
        String award = data.getString(AWARD_FLAG_KEY);
        if(!TextUtils.isEmpty(award)){
            rp.put("award", award);
        }
    }
    private void fillCooperate(HashMap<String,String> rp,Bundle data){
        String cooperatet = data.getString(COOPERATE_FLAG_KEY);
        if(!TextUtils.isEmpty(cooperatet)){
            rp.put("cooperate", cooperatet);
        }
    }
    private void fillExperience(HashMap<String,String> rp,Bundle data){
        String experience = data.getString(EXPERIENCE_FLAG_KEY);
        if(!TextUtils.isEmpty(experience)){
            rp.put("experience", experience);
        }
    }
}
