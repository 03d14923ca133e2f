package unnamed;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** Stand-in for the digest helper of the WeChat SDK internals (com/tencent/mm/sdk/a/a/b.java): MD5 as lower-case hex. */
public final class DigestUtil {
    private DigestUtil() {
    }

    public static String digest(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
