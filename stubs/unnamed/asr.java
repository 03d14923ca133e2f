package unnamed;

/** Stand-in for DanmakuFlameMaster's IllegalDataException (obfuscated name asr in Test1Activity): a stream could not be read. */
public class asr extends Exception {
    public asr(Throwable cause) {
        super(cause);
    }
}
