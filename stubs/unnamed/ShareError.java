package unnamed;

/** Stand-in for the QQ Open SDK's error, handed to ShareResponseListener.onError. */
public class ShareError {
    public int errorCode;
    public String errorMessage;
    public String errorDetail;

    public ShareError(int errorCode, String errorMessage, String errorDetail) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.errorDetail = errorDetail;
    }
}
