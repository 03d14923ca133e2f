package unnamed;

/** Stand-in for DanmakuFlameMaster's IDataSource: what a loader read. */
public interface IDataSource<T> {
    T data();
}
