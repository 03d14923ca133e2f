package unnamed;

/** Stand-in for DanmakuFlameMaster's IllegalDataException: a stream could not be read. */
public class IllegalDataException extends Exception {
    public IllegalDataException(Throwable cause) {
        super(cause);
    }
}
