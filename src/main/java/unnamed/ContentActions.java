/*
 * Builds request URLs for praising, recommending, pinning and deleting an item, then sends them
 * through NetworkHelper with the caller's callback. An item of type 1 is a content, and any other
 * type is a journal. Each method adds the current user's uid, then computes a sign over the URL
 * built so far and appends it last, so the sign covers every earlier parameter.
 * SuperPowerApplication.currentUser is dereferenced directly, so a user must be logged in before
 * any of these methods is called.
 */
package unnamed;

import com.torbero.sp.entity.Content;
import com.torbero.sp.entity.ContentOrJournal;
import com.torbero.superpower.SuperPowerApplication;

import java.io.UnsupportedEncodingException;

/**
 * 点赞、推荐、置顶、删除Content或者Journal
 */
public class ContentActions {
	/**
	 * Passed to NetworkHelper as the request tag. Requests are grouped by this object's simple
	 * class name, so NetworkHelper.cancel with any object of the same class drops them.
	 */
	private Object tag;

	public ContentActions(Object context) {
		tag = context;
	}
	
	/**
	 * 点赞/有料 或者取消点赞/取消有料
	 */
	public void praiseOrNot(ContentOrJournal c, int type, ApiCallback onResponeListener) {
		StringBuilder sb = new StringBuilder();
		sb.append(ApiUrls.PRAISE_URL);
		String id;
		String module;
		String flag;
		// Type 1 selects the content and its "content" module; every other type uses the journal
		// and the "storage" module.
		if (c.type == 1) {
			id = c.content.getId();
			module = "content";
			// 2 is sent for an item that is already praised and 1 otherwise, which matches the
			// praise-or-cancel choice.
			flag = c.content.is_praise() ? "2" : "1";
		} else {
			id = c.journal.getId();
			module = "storage";
			flag = c.journal.is_praise() ? "2" : "1";
		}

		// The caller's type is sent as the emoji parameter.
		sb.append("&emoji=" + type);
		sb.append("&Luid=" + SuperPowerApplication.currentUser.getuId());
		sb.append("&accesskey=" + SuperPowerApplication.currentUser.getAccesskey());
		sb.append("&id=" + id);
		sb.append("&module=" + module);
		sb.append("&flag=" + flag);
		// If signing throws, the URL is still sent, just without a sign parameter.
		try {
			String sign = UrlUtils.processEncodeUrl(sb.toString());
			sb.append("&sign=" + sign);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Sent as POST with null params, so the parameters ride in the query string.
		NetworkHelper.post(tag, sb.toString(), null, onResponeListener);
	}

	/**
	 * 推荐Content
	 */
	public void recommendContent(Content c, ApiCallback onResponeListener) {
		StringBuilder sb = new StringBuilder();
		sb.append(ApiUrls.RECOMMEND_CONTENT_URL);
		// Here the uid and id go through encodeParams before signing.
		sb.append("&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
		sb.append("&id=" + UrlUtils.encodeParams(c.getId()));
		try {
			String sign = UrlUtils.processEncodeUrl(sb.toString());
			sb.append("&sign=" + sign);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		NetworkHelper.get(tag, sb.toString(), onResponeListener);
	}

	/**
	 * 置顶/取消置顶
	 */
	public void setTopOrNot(ContentOrJournal c, ApiCallback onResponeListener) {
		StringBuilder sb = new StringBuilder();
		if (c.type == 1) {
			sb.append(ApiUrls.SET_TOP_CONTENT_URL);
			sb.append("&id=" + c.content.getId());
			// action is 2 for an already pinned item and 1 otherwise; the journal branch follows
			// the same rule.
			sb.append("&action=" + (c.content.is_top() ? "2" : "1"));
		} else {
			sb.append(ApiUrls.SET_TOP_JOURNAL_URL);
			sb.append("&id=" + c.journal.getId());
			sb.append("&action=" + (c.journal.is_top()  ? "2" : "1"));
		}
		sb.append("&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
		try {
			String sign = UrlUtils.processEncodeUrl(sb.toString());
			sb.append("&sign=" + sign);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		NetworkHelper.get(tag, sb.toString(), onResponeListener);
	}

	/**
	 * Picks the delete endpoint by item type, signs the id and uid, and sends the request by GET.
	 */
	public void deleteContentOrJournal(ContentOrJournal c, ApiCallback onResponeListener) {
		StringBuilder sb = new StringBuilder();
		if (c.type == 1) {
			sb.append(ApiUrls.DELETE_CONTENT_URL);
			sb.append("&id=" + c.content.getId());
		} else {
			sb.append(ApiUrls.DELETE_JOURNAL_URL);
			sb.append("&id=" + c.journal.getId());
		}
		sb.append("&Luid=" + UrlUtils.encodeParams(SuperPowerApplication.currentUser.getuId()));
		try {
			String sign = UrlUtils.processEncodeUrl(sb.toString());
			sb.append("&sign=" + sign);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		NetworkHelper.get(tag, sb.toString(), onResponeListener);
	}


}
