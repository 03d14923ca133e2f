package unnamed;

/** Stand-in for DanmakuFlameMaster's IDataSource (obfuscated name aud in Test1Activity): what a loader read. */
public interface aud<T> {
    T data();
}
