package unnamed;

/** Stand-in for the QQ Open SDK's UI listener: how QQShareApi answers a share or a sign-in. */
public interface ShareResponseListener {
    void onComplete(Object response);

    void onError(ShareError error);

    void onCancel();
}
