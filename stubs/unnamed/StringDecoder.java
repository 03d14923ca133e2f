package unnamed;

/**
 * Stand-in for the string decoder of the WeChat SDK internals (com/tencent/mm/sdk/b/d.java). It decodes
 * NOTHING: decode returns its input unchanged. The project forbids a working decoder of hidden strings.
 */
public class StringDecoder {
    public String decode(String text) {
        return text;
    }
}
