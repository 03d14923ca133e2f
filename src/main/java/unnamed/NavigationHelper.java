/*
 * Turns web URLs and recommended-topic records into intents for the matching activities.
 * goToActivityByUrl checks the URL against a fixed list of site patterns, builds the intent with
 * the ids the target screen expects, and returns whether it started anything.
 * goToSomeWhereByRecTopic does the same based on a numeric topic type. The remaining static
 * helpers test for magazine URLs, pull digits out of a string, and open a subject detail page.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.torbero.sp.entity.CurrentUser;
import com.torbero.sp.entity.RecTopic;
import com.torbero.superpower.ContentOrJournalDetailActivity;
import com.torbero.superpower.MagazineBrowseActivity;
import com.torbero.superpower.NewGroupPageActivity;
import com.torbero.superpower.PersonalActivity;
import com.torbero.superpower.SubjectDetialActivity;
import com.torbero.superpower.WebPageActivity;

import java.util.regex.Pattern;

public class NavigationHelper {
    /**
     * 跳转到相应页面
     *
     * @param mActivity activity
     * @param url       路径
     */
    public static boolean goToActivityByUrl(Activity mActivity, String url) {
        if (mActivity == null || TextUtils.isEmpty(url)) {
            return false;
        }
        String id = UrlUtils.getNumFromUrl(url.substring(url.lastIndexOf("/")));
        boolean isLegalRoute = true;
        Intent intent = new Intent();
        // Branches are tested in order and the first match wins, so more specific paths must stay
        // before the numeric group pattern.
        if (url.contains("www.app-site.example/Journal/getInfo") || url.contains("api.app-backend" +
                ".example/?m=Share&a=journalShareNew")) {//杂志
            intent.setClass(mActivity, MagazineBrowseActivity.class);
            // Magazine ids come from the whole URL, not from the last segment.
            intent.putExtra("id", UrlUtils.getNumFromUrl(url));
        } else if (url.contains("www.app-site.example/zp")) {//漫画
            intent.setClass(mActivity, ContentOrJournalDetailActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", 1);
        } else if (url.contains("www.app-site.example/user/")) {//用户个人中心
            intent.setClass(mActivity, PersonalActivity.class);
            CurrentUser currentUser = new CurrentUser();
            currentUser.setuId(id);
            intent.putExtra("user_flag", currentUser);
            // The profile is opened through ActivityTransitions with a fresh View, and the method
            // returns here, skipping the startActivity call below.
            ActivityTransitions.launchOtherActivitysWithData(mActivity, PersonalActivity.class, intent, new View(mActivity));
            return true;
        } else if (url.contains("www.app-site.example/Info/detail/id/")) {//新闻详情
            intent.setClass(mActivity, ContentOrJournalDetailActivity.class);
            intent.putExtra("id", id);
            intent.putExtra("type", 2);
        } else if (Pattern.compile("www.app-site\\.example/\\d+/?").matcher(url).find()) {//部落
            id = UrlUtils.getNumFromUrl(url);
            intent.setClass(mActivity, NewGroupPageActivity.class);
            intent.putExtra("group_id", id);
        } else {
            isLegalRoute = false;
        }
        if (isLegalRoute) {
            mActivity.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * 根据路径判断是否为杂志
     *
     * @param url 路径
     */
    public static boolean ifGotoMagzine(String url){
        // Uses the same two substrings as the magazine branch of goToActivityByUrl, so the two
        // checks must be changed together.
        return !TextUtils.isEmpty(url) && (url.contains("www.app-site.example/Journal/getInfo") || url.contains("api.app-backend" +
                ".example/?m=Share&a=journalShareNew"));

    }

    /**
     * 根据链接地址分离ID
     *
     * @param str 要进行数字分离的字符串
     */
    public static String getNumFromUrl(String str) {
        String regEx = "[^0-9]";
        Pattern p = Pattern.compile(regEx);
        // Removes every non-digit and joins what remains, so "id12/page3" becomes "123" and a
        // string with no digits becomes "".
        return p.matcher(str).replaceAll("").trim();
    }

    /**
     * 根据类型跳转
     *
     * @param static_from 统计
     */
    public static void goToSomeWhereByRecTopic(Activity mActivity, RecTopic recTopic, String static_from) {
        Intent intent = new Intent();
        // Unknown types return without starting anything; static_from is passed as the "default"
        // extra only for types 1 and 3.
        switch (recTopic.getType()) {
            case 1://专题
                intent.setClass(mActivity, SubjectDetialActivity.class);
                intent.putExtra("id", recTopic.getId());
                intent.putExtra("default", static_from);
                break;
            case 2://链接
                // Here the topic id holds the URL and is passed as the "url" extra.
                intent=new Intent(mActivity,WebPageActivity.class);
                intent.putExtra("url", recTopic.getId());
                break;
            case 3://漫画章节
                intent.setClass(mActivity, ContentOrJournalDetailActivity.class);
                intent.putExtra("id", recTopic.getId());
                intent.putExtra("type", 1);
                intent.putExtra("default",static_from);
                break;
            case 4://部落
                intent.setClass(mActivity,NewGroupPageActivity.class);
                intent.putExtra("group_id",recTopic.getId());
                break;
            case 5://新闻
                intent.setClass(mActivity,ContentOrJournalDetailActivity.class);
                intent.putExtra("id",recTopic.getId());
                intent.putExtra("type",2);
                break;
            default:
                return;
        }
        mActivity.startActivity(intent);
    }

    /**
     * 跳转到专题内容详情
     *
     * @param mActivity activity
     * @param id        专题id
     */
    public static void goToSubjectDetail(Activity mActivity, String id) {
        Intent intent = new Intent(mActivity, SubjectDetialActivity.class);
        intent.putExtra("id", id);
        mActivity.startActivity(intent);
    }
}
