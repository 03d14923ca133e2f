package unnamed;

import java.io.InputStream;

/** Stand-in for DanmakuFlameMaster's ILoader: reads a comment stream for a parser. */
public interface ILoader {
    void load(InputStream stream) throws IllegalDataException;

    IDataSource<?> getDataSource();
}
