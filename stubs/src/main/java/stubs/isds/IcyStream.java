/*
 * A stand-in for a SHOUTcast/Icecast station (written from RadioConnection, RadioStream and
 * SongInfoTask): an "ICY 200 OK" reply, then MPEG-1 Layer III frames of silence at the
 * station's bitrate with "StreamTitle='Artist - Title';" metadata every METAINT audio bytes.
 * A first burst, then a bit above the bitrate, until the client goes away.
 */
package stubs.isds;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

final class IcyStream {
    static final int METAINT = 8192;
    static final int BURST = 256 * 1024;
    static final int SONG_SECONDS = 10;
    private static final int[] KBPS = {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320};

    private final OutputStream out;
    private final int kbps;
    private final List<String> songs;
    private long audio;
    private int sinceMeta;
    private int lastSong = -1;

    IcyStream(OutputStream out, int kbps, List<String> songs) {
        this.out = out;
        this.kbps = kbps;
        this.songs = songs;
    }

    static boolean validRate(int kbps) {
        for (int i = 1; i < KBPS.length; i++) {
            if (KBPS[i] == kbps) {
                return true;
            }
        }
        return false;
    }

    /** One silent frame: MPEG-1 Layer III, 44100 Hz, stereo, no CRC; side info and main data all zero. */
    static byte[] frame(int kbps, boolean padded) {
        int index = 1;
        while (KBPS[index] != kbps) {
            index++;
        }
        byte[] f = new byte[144000 * kbps / 44100 + (padded ? 1 : 0)];
        f[0] = (byte) 0xFF;
        f[1] = (byte) 0xFB;
        f[2] = (byte) (index << 4 | (padded ? 2 : 0));
        return f;
    }

    void run() throws IOException {
        // The stream always carries metadata, whatever the request said, unlike SHOUTcast and
        // Icecast servers, which add metadata and the icy-metaint header only when the client
        // sends "Icy-MetaData: 1".
        out.write(("ICY 200 OK\r\ncontent-type: audio/mpeg\r\nicy-metaint: " + METAINT + "\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        byte[] plain = frame(kbps, false);
        byte[] padded = frame(kbps, true);
        int step = 144000 * kbps % 44100;
        int rest = 0;
        // Audio goes out 1.2 times faster than it plays, 19.2 bytes per ms at 128 kbps against 16;
        // a live SHOUTcast or Icecast station can pass audio on only as fast as its source makes
        // it, so client buffers fill here in a way they would not with a real station.
        double bytesPerMs = kbps * 0.125 * 1.2;
        long t0 = System.currentTimeMillis();
        while (true) {
            rest += step;
            if (rest >= 44100) {
                rest -= 44100;
                audio(padded);
            } else {
                audio(plain);
            }
            long wait = (long) ((audio - BURST) / bytesPerMs) - (System.currentTimeMillis() - t0);
            if (wait > 100) {
                out.flush();
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private void audio(byte[] f) throws IOException {
        for (int off = 0; off < f.length;) {
            int n = Math.min(f.length - off, METAINT - sinceMeta);
            out.write(f, off, n);
            off += n;
            audio += n;
            sinceMeta += n;
            if (sinceMeta == METAINT) {
                sinceMeta = 0;
                meta();
            }
        }
    }

    private void meta() throws IOException {
        int song = songs.isEmpty() ? -1 : (int) (audio / (kbps * 125L * SONG_SECONDS) % songs.size());
        if (song == lastSong) {
            out.write(0);
            return;
        }
        lastSong = song;
        byte[] text = ("StreamTitle='" + songs.get(song) + "';").getBytes(StandardCharsets.UTF_8);
        int blocks = Math.min((text.length + 15) / 16, 20);
        byte[] m = new byte[1 + blocks * 16];
        m[0] = (byte) blocks;
        System.arraycopy(text, 0, m, 1, Math.min(text.length, blocks * 16));
        out.write(m);
    }
}
