/*
 * Callback for NetworkHelper's StringBuilder get; with no network, only onFinished runs.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonApiCallback {
    /**
     * 获取到服务器数据且flag=1时调用
     */
    void onSuccessed(JSONObject json, String message);

    /**
     * 服务器返回flag != 1 或没有返回数据时调用
     */
    void onFailed(String errorMsg);

    /**
     * 请求结束时调用
     */
    void onFinished();
}
