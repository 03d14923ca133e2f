/*
 * Each public share method copies fields from a domain object or from plain strings into a new
 * ShareContent, sets a fixed numeric type code, and fills in a default image or redirect address
 * when the source lacks one. Every method then hands the ShareContent to goToShareActivity, the
 * only place an activity is launched. That method checks for a data connection, then for a
 * logged-in SuperPowerApplication.currentUser, and only then starts ShareActivity with the
 * ShareContent as the "share" extra. Methods that need nested data return early, sometimes with a
 * toast, rather than sharing a partly filled ShareContent.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.sp.entity.GroupInfo2;
import com.torbero.sp.entity.Journal;
import com.torbero.sp.entity.ShareContent;
import com.torbero.superpower.R;
import com.torbero.superpower.ShareActivity;
import com.torbero.superpower.SuperPowerApplication;

public class ShareUtils {
    /**
     * A null group shares nothing. The image falls back to the default when the logo is null or
     * empty, but the redirect falls back only when share_url is null, so an empty share_url is
     * passed through unchanged.
     */
    public static void shareGroup(Activity activity,GroupInfo2 group) {
        if (group != null) {
            Intent share_intent = new Intent();
            share_intent.setClass(SuperPowerApplication.getInstance(), ShareActivity.class);
            ShareContent share = new ShareContent();
            String summary =  group.getName();
            if (TextUtils.isEmpty(group.getLogo())){
                share.setImg_url("http://images.share-site.example/super/default.png");
            }else {
                share.setImg_url(group.getLogo());
            }
            share.setType(4);
            share.setId(group.getId());
            share.setFrom_group(group.getName());
            share.setTitle(group.getName());
            if (group.getShare_url()!=null){
                share.setRedirect_url(group.getShare_url());
            }else {
                share.setRedirect_url("http://www.share-site.example");
            }
            share.setSummary(summary);
            goToShareActivity(activity,share);
        }
    }


    /**
     * Shares the content half of a ContentOrJournal and returns silently if the wrapper or its
     * content is null. The two danmu flags are copied unchanged, and the whole wrapper is attached
     * along with the delete, set-top and is-top flags.
     */
    public static void shareInfoContent(Activity activity,ContentOrJournal contentOrJournal, boolean showDanmu, boolean ifShowDanmu) {
        if (contentOrJournal == null ||contentOrJournal.content==null)
            return;
        Intent share_intent = new Intent();
        share_intent.setClass(SuperPowerApplication.getInstance(), ShareActivity.class);
        ShareContent share = new ShareContent();
        Content content = contentOrJournal.content;
        share.setType(6);
        String summary = content.getContent();

        share.setImg_url(content.getCover());
        share.setShowDanmu(showDanmu);
        share.setIfShowDanmu(ifShowDanmu);
        share.setCan_delete(content.isCan_del());
        share.setCan_top(content.isCan_set_top());
        share.setIs_top(content.is_top());
        share.setId(content.getId());
        share.setTitle(content.getTitle());
        share.contentOrJournal = contentOrJournal;
        share.setFrom_group(content.getGroupInfo().getName());

        if (content.getShareUrl() != null) {
            share.setRedirect_url(content.getShareUrl());
        } else {
            share.setRedirect_url("http://www.share-site.example");
        }
        share.setSummary(summary);


        goToShareActivity(activity,share);
    }




    /**
     * Journal counterpart of shareInfoContent. The image is the show_url of the first entry in
     * getImageInfos(), or the default image when that list is null or empty.
     */
    public static void shareInfoJournal(Activity activity,ContentOrJournal contentOrJournal, boolean showDanmu, boolean ifShowDanmu) {
        if (contentOrJournal == null ||contentOrJournal.journal==null)
            return;
        Intent share_intent = new Intent();
        share_intent.setClass(SuperPowerApplication.getInstance(), ShareActivity.class);
        ShareContent share = new ShareContent();
        Journal content = contentOrJournal.journal;
        String summary = content.getContent();
        if (content.getImageInfos() != null && content.getImageInfos().size() > 0) {
            share.setImg_url(content.getImageInfos().get(0).getShow_url());
        } else {
            share.setImg_url("http://images.share-site.example/super/default.png");
        }
        share.setShowDanmu(showDanmu);
        share.setIfShowDanmu(ifShowDanmu);

        share.setType(3);
        // The journal's type is stored as its decimal string, so type 2 becomes "2".
        share.setMaterial_type(content.getType() + "");
        share.setCan_delete(content.isCan_del());
        share.setCan_top(content.isCan_set_top());
        share.setIs_top(content.is_top());
        share.setId(content.getId());
        share.setTitle(content.getTitle());
        share.contentOrJournal = contentOrJournal;
        // This check runs after the other fields are filled but before any launch. With no group
        // info, the method shows a short toast and returns, so nothing is shared.
        if (content.getGroupInfo() == null) {
            ToastUtils.showShortToast(activity, "请重新加载数据");
            return;
        }
        share.setFrom_group(content.getGroupInfo().getName());

        if (content.getShareUrl() != null) {
            share.setRedirect_url(content.getShareUrl());
        } else {
            share.setRedirect_url("http://www.share-site.example");
        }
        share.setSummary(summary);

        goToShareActivity(activity,share);

    }
    /**
     * Shares a bare Journal rather than a wrapper, so no danmu flags or ContentOrJournal are
     * attached. It also copies link_type, which the wrapper path does not.
     */
    public static void shareJournal(Activity activity,Journal journal) {
        if(journal==null)
            return;
        ShareContent share = new ShareContent();
        share.setTitle(journal.getTitle());
        share.setId(journal.getId());
        share.setType(3);
        share.setCan_top(journal.isCan_set_top());
        share.setCan_delete(journal.isCan_del());
        share.setIs_top(journal.is_top());
        share.setMaterial_type(journal.getType()+"");

        if(journal.getGroupInfo() == null){
            ToastUtils.showShortToast(activity,"请重新加载数据");
            return;
        }
        share.setLink_type(journal.getLink_type());
        share.setFrom_group(journal.getGroupInfo().getName());
        share.setSummary(journal.getContent());
        // Only a null pic selects the default image; an empty string is kept as is.
        share.setImg_url((journal.getPic() == null) ? "http://images.share-site.example/super/default.png" : journal.getPic());
        // The redirect is taken directly from getShareUrl() with no default applied.
        share.setRedirect_url(journal.getShareUrl());

        goToShareActivity(activity,share);

    }

    /**
     * Returns before building anything when no user is logged in, so on this path a logged-out
     * user does not reach the login dialog that goToShareActivity would otherwise show.
     */
    public static void shareResume(Activity activity,String uid,String user_name,String head_pic,String share_url) {
        if (SuperPowerApplication.currentUser == null)
            return;
        Intent share_intent = new Intent();
        share_intent.setClass(SuperPowerApplication.getInstance(), ShareActivity.class);
        ShareContent share = new ShareContent();
        String summary = user_name;
        share.setImg_url(head_pic);

        share.setType(5);
        share.setId(uid);
        share.setTitle(user_name);
        // TextUtils.isEmpty is used here, so both null and "" select the default address. The
        // summary is simply the user name.
        if (!TextUtils.isEmpty(share_url)) {
            share.setRedirect_url(share_url);
        } else {
            share.setRedirect_url("http://www.share-site.example");
        }
        share.setSummary(summary);


        goToShareActivity(activity,share);

    }
    /**
     * Built the same way as shareResume but without the login pre-check. The summary is the
     * content text, and the image is pic as given, with no default.
     */
    public static void shareTopic(Activity activity,String id,String title,String content,String pic,String share_url) {
        Intent share_intent = new Intent();
        share_intent.setClass(SuperPowerApplication.getInstance(), ShareActivity.class);
        ShareContent share = new ShareContent();
        String summary = content;
        share.setImg_url(pic);

        share.setType(7);
        share.setId(id);
        share.setTitle(title);
        if (!TextUtils.isEmpty(share_url)) {
            share.setRedirect_url(share_url);
        } else {
            share.setRedirect_url("http://www.share-site.example");
        }
        share.setSummary(summary);



        goToShareActivity(activity,share);
    }
    public static void shareScore(Activity activity,String id,String title,String score,String pic,String share_url) {
        Intent share_intent = new Intent();
        share_intent.setClass(SuperPowerApplication.getInstance(), ShareActivity.class);
        ShareContent share = new ShareContent();
        share.setImg_url(pic);
        share.setType(11);
        share.setId(id);
        share.setTitle(title);
        // The score string becomes the summary; shareUpgrade relies on this to put the group name
        // in both the title and the summary.
        share.setSummary(score);
        if (!TextUtils.isEmpty(share_url)) {
            share.setRedirect_url(share_url);
        } else {
            share.setRedirect_url("http://www.share-site.example");
        }

        goToShareActivity(activity,share);

    }

    /**
     * Shares a group's level-up (the same card as the score share), titled with the group name.
     */
    public static void shareUpgrade(Activity activity,String groupId,String groupName,String logo,String share_url) {
        shareScore(activity, groupId, groupName, groupName, logo, share_url);
    }

    public static void  goToShareActivity(Activity activity,ShareContent share){
        // The network is checked first, so an offline user gets the no_network toast even when
        // logged out; the login state is checked only when a connection exists.
        if (NetworkUtils.dataConnected(activity)) {
            if (SuperPowerApplication.currentUser == null) {
                LoginDialogHelper.showValidateLoginDialog(activity);
            } else {
                Intent intent = new Intent();
                intent.setClass(activity, ShareActivity.class);
                intent.putExtra("share", share);
                activity.startActivity(intent);
                // Passing 0 for both animations makes ShareActivity appear with no enter or exit
                // transition.
                activity.overridePendingTransition(0, 0);
            }
        } else {
            ToastUtils.showShortToast(activity, R.string.no_network);
        }
    }


}
