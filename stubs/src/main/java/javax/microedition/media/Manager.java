/*
 * A stand-in for MicroEmulator's javax.microedition.media.Manager (written from RadioPlayer, RadioStream and
 * MicroEmulator's own callers): it comes before MicroEmulator on the classpath, and createPlayer(InputStream,
 * type) gives a StreamingPlayer that decodes MPEG audio while it arrives instead of reading the whole clip first.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.microemu.MIDletBridge;
import org.microemu.midp.media.audio.PCTone;

public final class Manager {
    public static final String TONE_DEVICE_LOCATOR = "device://tone";
    private static final String[] TYPES = {"audio/mpeg", "audio/mp3", "audio/x-mp3", "audio/mpeg3",
            "audio/x-mpeg", "audio/x-mpeg-3", "audio/mpg"};
    private static final PCTone TONE = new PCTone();

    public static String[] getSupportedContentTypes(String protocol) {
        return protocol == null ? TYPES.clone() : new String[0];
    }

    public static String[] getSupportedProtocols(String contentType) {
        return new String[0];
    }

    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("locator is null");
        }
        // Unlike MMAPI, no locator gives a player here, not even TONE_DEVICE_LOCATOR; only
        // createPlayer(InputStream, String) does.
        throw new MediaException("Unsupported locator: " + locator);
    }

    /** A null type is taken as MPEG audio; any type but MPEG audio is refused. */
    public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
        if (stream == null) {
            throw new IllegalArgumentException("stream is null");
        }
        String t = type == null ? TYPES[0] : type.trim().toLowerCase();
        if (t.indexOf(';') >= 0) {
            t = t.substring(0, t.indexOf(';')).trim();
        }
        if (!Arrays.asList(TYPES).contains(t)) {
            throw new MediaException("Invalid content type: " + type);
        }
        Player p = new StreamingPlayer(stream, t);
        MIDletBridge.addMediaPlayer(p);
        return p;
    }

    public static synchronized void playTone(int note, int duration, int volume) throws MediaException {
        if (note < 0 || note > 127 || duration <= 0) {
            throw new IllegalArgumentException("note or duration out of range");
        }
        TONE.play(note, duration, Math.max(0, Math.min(100, volume)));
    }
}
