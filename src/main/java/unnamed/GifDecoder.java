/*
 * Reads a whole GIF stream into memory and decodes it frame by frame onto one canvas of the
 * logical screen size, turning each frame into a full ARGB bitmap with its delay. read buffers the
 * bytes and resets the cursor, then decode walks the blocks. The graphic control extension's
 * delay, transparency and disposal apply only to the next image. lzw expands each image's colour
 * indices, and the colour tables map them to colours. Every reader helper shares the data array
 * and the pos cursor, so getFrames returns nothing useful until read has run.
 */
package unnamed;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Decodes a GIF into its frames, each a full-size bitmap with its delay in milliseconds.
 * read returns 0 when the stream held a GIF with at least one frame.
 */
public class GifDecoder {
    public static final int STATUS_OK = 0;
    public static final int STATUS_FORMAT_ERROR = 1;
    public static final int STATUS_OPEN_ERROR = 2;

    public static class GifFrame {
        public final Bitmap image;
        public final int delay;

        GifFrame(Bitmap image, int delay) {
            this.image = image;
            this.delay = delay;
        }
    }

    private final List<GifFrame> frames = new ArrayList<>();
    private byte[] data;
    private int pos;

    /**
     * Consumes the first bytes and closes the stream, so read needs a fresh stream afterwards.
     */
    public boolean isGif(InputStream is) {
        try {
            byte[] header = new byte[3];
            return is.read(header) == 3 && header[0] == 'G' && header[1] == 'I' && header[2] == 'F';
        } catch (IOException e) {
            return false;
        } finally {
            close(is);
        }
    }

    public GifFrame[] getFrames() {
        return frames.toArray(new GifFrame[0]);
    }

    public int read(InputStream is) {
        if (is == null) {
            return STATUS_OPEN_ERROR;
        }
        // Frames from an earlier read are dropped, so one decoder can be reused.
        frames.clear();
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = is.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            data = out.toByteArray();
            pos = 0;
            // Short or malformed data makes next throw an index exception, which the
            // RuntimeException catch turns into STATUS_FORMAT_ERROR.
            return decode() && !frames.isEmpty() ? STATUS_OK : STATUS_FORMAT_ERROR;
        } catch (IOException | RuntimeException e) {
            return STATUS_FORMAT_ERROR;
        } finally {
            close(is);
        }
    }

    private boolean decode() {
        if (data.length < 13 || data[0] != 'G' || data[1] != 'I' || data[2] != 'F') {
            return false;
        }
        // Skips the six-byte signature and version; the screen descriptor starts here.
        pos = 6;
        int width = readShort(), height = readShort(), packed = next();
        // Skips the background colour index and the aspect ratio byte.
        pos += 2;
        // The low three bits n give a table of 2 << n entries; for n = 7 that is 256 colours.
        int[] globalTable = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : null;
        int[] canvas = new int[width * height];
        int delay = 0, transparent = -1, disposal = 0;
        while (true) {
            int block = next();
            if (block == 0x21) {
                int label = next();
                if (label == 0xF9) {
                    // Skips the block size byte, so flags, delay and transparent index follow.
                    pos++;
                    int flags = next();
                    // The delay is stored in hundredths of a second, so 5 becomes 50 ms.
                    delay = readShort() * 10;
                    int index = next();
                    transparent = (flags & 1) != 0 ? index : -1;
                    // Bits 2 to 4 of flags: 2 clears the frame's area after it is captured, and 3
                    // restores the canvas as it was before the frame.
                    disposal = (flags >> 2) & 7;
                }
                // Skips the remaining sub-blocks of any extension, including the control block's
                // terminator.
                skipBlocks();
            } else if (block == 0x2C) {
                int x = readShort(), y = readShort(), w = readShort(), h = readShort(), flags = next();
                int[] table = (flags & 0x80) != 0 ? readColorTable(2 << (flags & 7)) : globalTable;
                int minCodeSize = next();
                int[] indices = lzw(readBlocks(), minCodeSize, w * h);
                boolean interlaced = (flags & 0x40) != 0;
                // For disposal 3 the canvas is copied before drawing, so it can be put back after
                // this frame is captured.
                int[] before = disposal == 3 ? canvas.clone() : null;
                for (int row = 0; row < h; row++) {
                    int line = interlaced ? interlacedLine(row, h) : row;
                    for (int col = 0; col < w; col++) {
                        int index = indices[row * w + col];
                        int cx = x + col, cy = y + line;
                        // Pixels that are transparent, past the end of the colour table or outside
                        // the screen keep what the canvas already had.
                        if (index != transparent && table != null && index < table.length && cx < width && cy < height) {
                            canvas[cy * width + cx] = table[index];
                        }
                    }
                }
                // Each snapshot is the whole composited canvas, not just this frame's rectangle.
                frames.add(new GifFrame(Bitmap.createBitmap(canvas, width, height, Bitmap.Config.ARGB_8888), delay));
                if (disposal == 2) {
                    for (int row = y; row < Math.min(y + h, height); row++) {
                        for (int col = x; col < Math.min(x + w, width); col++) {
                            canvas[row * width + col] = 0;
                        }
                    }
                } else if (before != null) {
                    canvas = before;
                }
                // Control extension values apply to one image only, so they reset here.
                delay = 0;
                transparent = -1;
                disposal = 0;
            } else {
                // 0x3B ends the file; anything else ends a broken one after its last whole frame
                return block == 0x3B || !frames.isEmpty();
            }
        }
    }

    /** The image row that the n-th stored row of an interlaced image belongs to. */
    private static int interlacedLine(int n, int h) {
        // The four interlace passes start at rows 0, 4, 2 and 1 and step by 8, 8, 4 and 2.
        int[] starts = {0, 4, 2, 1};
        int[] steps = {8, 8, 4, 2};
        for (int pass = 0; pass < 4; pass++) {
            // Rows in this pass, rounded up. For h = 10 and n = 3: pass 0 holds 2 rows, leaving n
            // = 1; pass 1 holds 1 row, leaving n = 0; pass 2 returns 2 + 0 * 4 = row 2.
            int rows = (h - starts[pass] + steps[pass] - 1) / steps[pass];
            if (n < rows) {
                return starts[pass] + n * steps[pass];
            }
            n -= rows;
        }
        return n;
    }

    /**
     * Variable-width LZW decoding. Codes start at minCodeSize + 1 bits and grow to at most 12.
     * prefix and suffix hold the dictionary, and stack reverses each code's string. Decoding stops
     * after count indices or when the data runs out; any index not reached stays 0.
     */
    private static int[] lzw(byte[] in, int minCodeSize, int count) {
        // For minCodeSize 8, clear is 256 and end is 257, so the first new entry is 258.
        int clear = 1 << minCodeSize, end = clear + 1;
        int[] prefix = new int[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        int[] out = new int[count];
        int outPos = 0, inPos = 0, bits = 0, datum = 0;
        int codeSize = minCodeSize + 1, mask = (1 << codeSize) - 1, available = clear + 2, old = -1, first = 0;
        while (outPos < count) {
            while (bits < codeSize) {
                if (inPos >= in.length) {
                    return out;
                }
                // Codes are packed least-significant bit first, so each new byte goes above the
                // bits already held.
                datum |= (in[inPos++] & 0xff) << bits;
                bits += 8;
            }
            int code = datum & mask;
            datum >>= codeSize;
            bits -= codeSize;
            if (code == clear) {
                codeSize = minCodeSize + 1;
                mask = (1 << codeSize) - 1;
                available = clear + 2;
                old = -1;
                continue;
            }
            if (code == end) {
                break;
            }
            if (old == -1) {
                out[outPos++] = suffix[code] & 0xff;
                old = code;
                first = code;
                continue;
            }
            int current = code, top = 0;
            // A code not yet in the dictionary stands for the previous string plus that string's
            // own first byte.
            if (code >= available) {
                stack[top++] = (byte) first;
                code = old;
            }
            while (code >= clear) {
                stack[top++] = suffix[code];
                code = prefix[code];
            }
            first = suffix[code] & 0xff;
            stack[top++] = (byte) first;
            if (available < 4096) {
                prefix[available] = old;
                suffix[available] = (byte) first;
                available++;
                // When available reaches the next power of two, the code size grows by one. At 512
                // with 9-bit codes, the mask goes from 511 to 1023.
                if ((available & mask) == 0 && available < 4096) {
                    codeSize++;
                    mask += available;
                }
            }
            old = current;
            while (top > 0 && outPos < count) {
                out[outPos++] = stack[--top] & 0xff;
            }
        }
        return out;
    }

    private int[] readColorTable(int size) {
        int[] table = new int[size];
        for (int i = 0; i < size; i++) {
            // Each entry is three bytes, red then green then blue, stored as an opaque ARGB
            // colour.
            table[i] = 0xFF000000 | next() << 16 | next() << 8 | next();
        }
        return table;
    }

    private byte[] readBlocks() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Data sub-blocks are a length byte followed by that many bytes; a zero length ends them.
        for (int size; (size = next()) > 0; pos += size) {
            out.write(data, pos, size);
        }
        return out.toByteArray();
    }

    private void skipBlocks() {
        for (int size; (size = next()) > 0; ) {
            pos += size;
        }
    }

    private int next() {
        return data[pos++] & 0xff;
    }

    private int readShort() {
        return next() | next() << 8;
    }

    private static void close(InputStream is) {
        try {
            is.close();
        } catch (IOException ignored) {
        }
    }
}
