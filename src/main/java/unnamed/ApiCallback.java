/*
 * Callback for one API request: start, then success or failure, then finish.
 */
package unnamed;

import org.json.JSONObject;

public interface ApiCallback {

    void onStart();
    void onSuccessed(int flag, String message, JSONObject json);
    void onFailed(Object error);
    void onFinished();
}
