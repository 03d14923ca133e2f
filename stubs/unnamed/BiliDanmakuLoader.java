package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** Stand-in for DanmakuFlameMaster's loader of the XML comment format: reads a comment file as text. */
public class BiliDanmakuLoader implements ILoader {
    private String text;

    @Override
    public void load(InputStream stream) throws IllegalDataException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            text = new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalDataException(e);
        }
    }

    /** The text read; null before a load. */
    @Override
    public IDataSource<String> getDataSource() {
        final String data = text;
        return () -> data;
    }
}
