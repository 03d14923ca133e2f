/*
 * An ApiCallback whose four methods do nothing, for callers that must pass a callback but ignore
 * every outcome.
 */
package unnamed;

import org.json.JSONObject;

public class EmptyApiCallback implements ApiCallback {
    @Override
    public void onStart() {

    }

    @Override
    public void onSuccessed(int flag, String message, JSONObject json) {

    }

    @Override
    public void onFailed(Object error) {

    }

    @Override
    public void onFinished() {

    }
}
