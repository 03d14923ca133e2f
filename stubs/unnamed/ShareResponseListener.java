package unnamed;

/** Stand-in for the QQ Open SDK's UI listener under the name ShareActivity uses (the same as ResourceHolder). */
public interface ShareResponseListener extends ResourceHolder {
}
