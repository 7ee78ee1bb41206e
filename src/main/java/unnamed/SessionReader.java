/*
 * Decodes a GIF stream into frames the size of the logical screen. read parses the header and
 * colour tables and walks the blocks. For each image, decode LZW-expands its colour indices, which
 * are painted onto a shared canvas that is then snapshotted as one frame. readBlock fills the
 * shared block buffer and blockSize, which read and decode both use to follow sub-block chains. A
 * second read on the same instance appends to the same frame list.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/** GIF87a/89a decoder: every frame composed on the logical screen, as IconFrame(image, delay ms). */
final class SessionReader {
    private final Vector images = new Vector();
    private final byte[] block = new byte[256];
    private InputStream in;
    private int width;
    private int height;
    private int blockSize;

    final void read(InputStream is) throws IOException {
        in = is;
        // The non-short-circuit | consumes all three signature bytes before the test.
        if (read1() != 'G' | read1() != 'I' | read1() != 'F') {
            throw new IOException("not a GIF");
        }
        // Skips the three version bytes, so any version is accepted.
        read2();
        read1();
        width = read2();
        height = read2();
        int flags = read1();
        // Skips the background colour index and the pixel aspect ratio.
        read2();
        // -1 means no global table; readColours then returns 256 zero, fully transparent, entries.
        int[] global = readColours((flags & 0x80) != 0 ? flags : -1);
        int size = width * height;
        if (size == 0) {
            throw new IOException("empty GIF");
        }
        int[] canvas = new int[size];
        int[] saved = null;
        int delay = 0, trans = -1, disposal = 0, last = 0, lx = 0, ly = 0, lw = 0, lh = 0;
        for (;;) {
            int code = read1();
            if (code == 0x21) {
                // blockSize 1 makes the skip loop below run even when no graphic control data was
                // read, so every extension is consumed up to its zero terminator.
                blockSize = 1;
                if (read1() == 0xF9 && readBlock() >= 4) {
                    disposal = block[0] >> 2 & 7;
                    // Disposal is bits 2-4 of the packed byte; the delay is in hundredths of a
                    // second, hence ×10 for ms; the transparent index applies only when bit 0 is
                    // set.
                    delay = ((block[1] & 0xff) | (block[2] & 0xff) << 8) * 10;
                    trans = (block[0] & 1) != 0 ? block[3] & 0xff : -1;
                }
                while (blockSize > 0) {
                    readBlock();
                }
            } else if (code == 0x2C) {
                int x = read2(), y = read2(), w = read2(), h = read2();
                flags = read1();
                int[] ct = (flags & 0x80) != 0 ? readColours(flags) : global;
                byte[] pix = decode(w * h);
                while (blockSize > 0) {
                    readBlock();
                }
                // The previous frame's disposal is applied before drawing: 2 clears its rectangle,
                // clipped to the screen, to transparent, and 3 restores the canvas saved before
                // that frame was drawn.
                if (last == 2) {
                    for (int j = ly; j < ly + lh && j < height; j++) {
                        for (int i = lx; i < lx + lw && i < width; i++) {
                            canvas[j * width + i] = 0;
                        }
                    }
                } else if (last == 3 && saved != null) {
                    System.arraycopy(saved, 0, canvas, 0, size);
                }
                // A frame that will be restored later snapshots the canvas before it draws.
                if (disposal == 3) {
                    if (saved == null) {
                        saved = new int[size];
                    }
                    System.arraycopy(canvas, 0, saved, 0, size);
                }
                // Interlaced rows come in four passes; each time row passes h, the next pass
                // starts at 4, 2, then 1 with steps 8, 4, 2. For h = 10 this gives rows 0, 8, 4,
                // 2, 6, 1, 3, 5, 7, 9.
                int pass = 0, row = 0, step = (flags & 0x40) != 0 ? 8 : 1;
                for (int r = 0, k = 0; r < h; r++, row += step) {
                    while (row >= h) {
                        row = 8 >> ++pass;
                        step = row << 1;
                    }
                    int ty = y + row;
                    for (int c = 0; c < w; c++, k++) {
                        int i = pix[k] & 0xff, tx = x + c;
                        // Transparent indices keep the earlier content, and pixels outside the
                        // logical screen are clipped.
                        if (i != trans && tx < width && ty < height) {
                            canvas[ty * width + tx] = ct[i];
                        }
                    }
                }
                images.addElement(new IconFrame(Image.createRGBImage(canvas, width, height, true), delay < 20 ? 100 : delay));
                last = disposal;
                lx = x;
                ly = y;
                lw = w;
                lh = h;
                // Graphic control values apply to one image only.
                delay = disposal = 0;
                trans = -1;
            } else {
                // A trailer, an unknown block or the end of the stream (where read1 gives 0) ends
                // decoding.
                return;
            }
        }
    }

    private byte[] decode(int n) throws IOException {
        byte[] pix = new byte[n];
        int size = read1();
        blockSize = 1;
        // A minimum code size outside 1..11 leaves every pixel 0; blockSize 1 lets the caller skip
        // the data sub-blocks.
        if (size < 1 || size > 11) {
            return pix;
        }
        short[] prefix = new short[4096];
        byte[] suffix = new byte[4096];
        byte[] stack = new byte[4097];
        // clear is the reset code, clear+1 the end code, and new codes start at clear+2; size 2
        // gives clear 4, end 5, first new code 6, and 3-bit codes.
        int clear = 1 << size, cs = size + 1, mask = (1 << cs) - 1, avail = clear + 2;
        int old = -1, first = 0, bits = 0, datum = 0, left = 0, bi = 0, top = 0;
        for (int i = 0; i < clear; i++) {
            suffix[i] = (byte) i;
        }
        for (int k = 0; k < n;) {
            if (top == 0) {
                while (bits < cs) {
                    if (left == 0) {
                        if ((left = readBlock()) == 0) {
                            return pix;
                        }
                        bi = 0;
                    }
                    // Codes are packed least-significant bit first across sub-blocks; a
                    // zero-length sub-block ends the data early.
                    datum |= (block[bi++] & 0xff) << bits;
                    bits += 8;
                    left--;
                }
                int code = datum & mask, c = code;
                datum >>= cs;
                bits -= cs;
                if (code == clear) {
                    cs = size + 1;
                    mask = (1 << cs) - 1;
                    avail = clear + 2;
                    old = -1;
                    continue;
                }
                // The end code, a code past the next free one, or a first code that is not a
                // literal stops decoding, and the remaining pixels stay 0.
                if (code == clear + 1 || code > avail || old < 0 && code > clear) {
                    return pix;
                }
                if (old < 0) {
                    first = code;
                    stack[top++] = (byte) code;
                } else {
                    // A code not yet in the table stands for the previous string plus that
                    // string's first character.
                    if (code == avail) {
                        stack[top++] = (byte) first;
                        code = old;
                    }
                    while (code >= clear) {
                        stack[top++] = suffix[code];
                        code = prefix[code];
                    }
                    first = suffix[code] & 0xff;
                    stack[top++] = (byte) first;
                    if (avail < 4096) {
                        prefix[avail] = (short) old;
                        suffix[avail] = (byte) first;
                        // The code width grows when the next free code reaches a power of two, up
                        // to 12 bits: with size 2, reaching 8 turns mask 7 into 15 and cs 3 into
                        // 4.
                        if ((++avail & mask) == 0 && avail < 4096) {
                            cs++;
                            mask += avail;
                        }
                    }
                }
                old = c;
            }
            pix[k++] = stack[--top];
        }
        return pix;
    }

    private int readBlock() throws IOException {
        int n = blockSize = read1();
        for (int i = 0, r; i < n; i += r) {
            if ((r = in.read(block, i, n - i)) < 0) {
                // End of stream inside a block returns 0, which ends any sub-block loop.
                return blockSize = 0;
            }
        }
        return n;
    }

    private int[] readColours(int flags) throws IOException {
        int[] ct = new int[256];
        // Entry count is 2 << (flags & 7), so field 7 gives 256; entries not read stay 0,
        // transparent.
        for (int i = 0, n = flags < 0 ? 0 : 2 << (flags & 7); i < n; i++) {
            ct[i] = 0xFF000000 | read1() << 16 | read1() << 8 | read1();
        }
        return ct;
    }

    private int read1() throws IOException {
        int b = in.read();
        return b < 0 ? 0 : b;
    }

    private int read2() throws IOException {
        return read1() | read1() << 8;
    }

    final Vector getImages() {
        return images;
    }

    final int getCount() {
        return images.size();
    }

    final int getWidth() {
        return width;
    }

    final int getHeight() {
        return height;
    }
}
