/*
 * Reacts to the text result of an upload started from a BaseActivity, which it holds until the
 * callbacks run. onSuccess parses the body once and branches on the parsed object, and onFailure
 * follows the same path as a body that cannot be parsed.
 */
package unnamed;

import com.torbero.sp.base.BaseActivity;

import org.json.JSONObject;

import de.greenrobot.event.EventBus;

/**
 * 上传的回答: 先关掉页面的加载框; flag 为 1 时发出页面的 ViewTag 并关闭页面, 否则提示服务器的 msg,
 * 没有回答或请求失败时提示 failText。
 */
public class UploadResponseHandler extends TextResponseHandler {
	private final BaseActivity screen;
	private final int tag;
	private final String failText;

	public UploadResponseHandler(BaseActivity screen, int tag, String failText) {
		this.screen = screen;
		this.tag = tag;
		this.failText = failText;
	}

	@Override
	public void onSuccess(String content) {
		screen.dissMissDialog();
		// Stays null when the body is not a JSON object, which leads to the failText toast.
		JSONObject json = null;
		try {
			json = new JSONObject(content);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// optInt gives 0 for a missing or non-numeric flag, so such replies count as failure.
		if (json != null && json.optInt("flag") == 1) {
			EventBus.getDefault().post(new ViewTag(tag));
			screen.finish();
		} else {
			ToastUtils.showShortToast(screen, json == null ? failText : json.optString("msg"));
		}
	}

	@Override
	public void onFailure(Throwable error, String content) {
		screen.dissMissDialog();
		ToastUtils.showShortToast(screen, failText);
	}
}
