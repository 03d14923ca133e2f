/*
 * Turns marked strings into readable text and caches the results in F, keyed by the raw input. A
 * string that does not start with "!" is returned unchanged. Otherwise the length prefix selects
 * how many characters E decodes, and the rest is appended as it stands. For example, "!3@abcxyz"
 * decodes "abc" and keeps "xyz". On any exception the method returns "[td]" plus the text it was
 * working on.
 */
package com.tencent.mm.sdk.b;

import unnamed.StringDecoder;

public final class d {
    private c<String, String> F;
    private StringDecoder E;

    // Format: "!" + length + "@" + encoded part of that length + plain suffix
    public final String i(String text) {
        String target;
        String input;
        try {
            if (!text.startsWith("!")) {
                return text;
            }

            // The cache lookup runs before any parsing, so an input that was decoded once is never
            // split or decoded again.
            if (this.F.a(text)) {
                return this.F.get(text);
            }

            input = text.substring(1);

        } catch (Exception e) {
            target = text;
            e.printStackTrace();
            return "[td]" + target;
        }
        try {
            // The split only tests whether an "@" follows some text; the offsets below are
            // computed from head's length, so an "@" inside the encoded part does not matter.
            String[] temps = input.split("@");
            if (temps.length > 1) {
                String head = temps[0];
                int len = Integer.valueOf(head).intValue();
                // A non-numeric head, or a length that runs past the end of input, throws and
                // falls through to the "[td]" return.
                String codeTag = input.substring(head.length() + 1, (head.length() + 1) + len);
                String targetNotDecoded = input.substring((head.length() + 1) + len);

                StringBuilder sb = new StringBuilder();
                sb.append(this.E.decode(codeTag));
                sb.append(targetNotDecoded);
                target = sb.toString();
                this.F.put(text, target);
                return target;
            }
            // With no "@" followed by more text, the result is input with only the leading "!"
            // removed, and nothing is cached.
            target = input;
            return target;
        } catch (Exception e) {
            target = input;
            e.printStackTrace();
            return "[td]" + target;
        }
    }
}
