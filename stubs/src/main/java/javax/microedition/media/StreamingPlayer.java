/*
 * A stand-in for a phone's streaming MMAPI player (written from RadioPlayer and RadioStream): it reads the
 * InputStream on its own thread while it arrives, decodes MPEG audio with mp3spi and plays it on a Java Sound
 * line, in real time (with no line at all it still decodes, paced by the clock). RadioStream answers 0 while it
 * waits for the next segment: that is "no data yet", never the end. Events go out in order on one thread.
 */
package javax.microedition.media;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.microedition.media.control.VolumeControl;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

import org.microemu.MIDletBridge;

final class StreamingPlayer implements Player, VolumeControl, Runnable {
    private final InputStream in;
    private final String type;
    private final List<PlayerListener> listeners = new CopyOnWriteArrayList<PlayerListener>();
    private final ExecutorService events = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "player events");
        t.setDaemon(true);
        return t;
    });
    private final byte[] chunk = new byte[4096];
    private volatile int state = UNREALIZED;
    private volatile int level = 100;
    private volatile boolean muted;
    private volatile long micros;
    private Thread thread;
    private boolean ended;

    StreamingPlayer(InputStream in, String type) {
        this.in = in;
        this.type = type;
    }

    public synchronized void realize() throws MediaException {
        live();
        if (state == UNREALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void prefetch() throws MediaException {
        realize();
        if (state == REALIZED) {
            state = PREFETCHED;
        }
    }

    public synchronized void start() throws MediaException {
        prefetch();
        if (state == STARTED) {
            return;
        }
        state = STARTED;
        post(PlayerListener.STARTED, micros);
        if (ended) {
            state = PREFETCHED;
            post(PlayerListener.END_OF_MEDIA, micros);
        } else if (thread == null) {
            thread = new Thread(this, "player " + type);
            thread.setDaemon(true);
            thread.start();
        }
        notifyAll();
    }

    public synchronized void stop() throws MediaException {
        live();
        if (state == STARTED) {
            state = PREFETCHED;
            post(PlayerListener.STOPPED, micros);
        }
    }

    public synchronized void deallocate() {
        live();
        if (state == STARTED) {
            post(PlayerListener.STOPPED, micros);
        }
        if (state > REALIZED) {
            state = REALIZED;
        }
    }

    public synchronized void close() {
        if (state != CLOSED) {
            state = CLOSED;
            notifyAll();
            post(PlayerListener.CLOSED, null);
            events.shutdown();
            MIDletBridge.removeMediaPlayer(this);
        }
    }

    public long setMediaTime(long now) throws MediaException {
        realized();
        throw new MediaException("A stream cannot seek");
    }

    public long getMediaTime() {
        live();
        return micros;
    }

    public int getState() {
        return state;
    }

    public long getDuration() {
        live();
        return TIME_UNKNOWN;
    }

    public String getContentType() {
        realized();
        return type;
    }

    public synchronized void setLoopCount(int count) {
        realized();
        // The count is checked and then dropped. MMAPI plays the media that many times, or forever
        // for -1, but this stub plays the stream once whatever count is given.
        if (count == 0 || state == STARTED) {
            throw count == 0 ? new IllegalArgumentException("loop count 0") : new IllegalStateException("started");
        }
    }

    public void addPlayerListener(PlayerListener l) {
        live();
        if (l != null) {
            listeners.add(l);
        }
    }

    public void removePlayerListener(PlayerListener l) {
        live();
        listeners.remove(l);
    }

    public Control[] getControls() {
        realized();
        return new Control[] {this};
    }

    public Control getControl(String name) {
        realized();
        // A null name gives null here, unlike MMAPI, whose getControl throws
        // IllegalArgumentException for a null control type.
        return "VolumeControl".equals(name) || "javax.microedition.media.control.VolumeControl".equals(name) ? this : null;
    }

    public void setMute(boolean mute) {
        if (muted != mute) {
            muted = mute;
            post(PlayerListener.VOLUME_CHANGED, this);
        }
    }

    public boolean isMuted() {
        return muted;
    }

    public int setLevel(int l) {
        l = Math.max(0, Math.min(100, l));
        if (level != l) {
            level = l;
            post(PlayerListener.VOLUME_CHANGED, this);
        }
        return l;
    }

    public int getLevel() {
        return level;
    }

    private void live() {
        if (state == CLOSED) {
            throw new IllegalStateException("Player is closed");
        }
    }

    private void realized() {
        live();
        if (state == UNREALIZED) {
            throw new IllegalStateException("Player is not realized");
        }
    }

    private synchronized void post(String event, Object data) {
        if (!events.isShutdown()) {
            events.execute(() -> {
                for (PlayerListener l : listeners) {
                    l.playerUpdate(this, event, data);
                }
            });
        }
    }

    public void run() {
        SourceDataLine line = null;
        boolean noLine = false;
        try {
            // RadioStream wants reads at offset 0; it answers 0 (or -2 before its first segment) for "no data yet"
            InputStream source = new InputStream() {
                public int read() throws IOException {
                    byte[] b = new byte[1];
                    return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
                }

                public int read(byte[] b, int off, int len) throws IOException {
                    while (state != CLOSED) {
                        int n = in.read(chunk, 0, Math.min(len, chunk.length));
                        if (n > 0) {
                            System.arraycopy(chunk, 0, b, off, n);
                            return n;
                        } else if (n == -1) {
                            return -1;
                        }
                        pause(20);
                    }
                    return -1;
                }
            };
            AudioInputStream mp3 = AudioSystem.getAudioInputStream(new BufferedInputStream(source, 65536));
            AudioFormat f = mp3.getFormat();
            f = new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false);
            AudioInputStream pcm = AudioSystem.getAudioInputStream(f, mp3);
            long perSecond = (long) f.getSampleRate() * f.getFrameSize();
            byte[] buf = new byte[4608];
            long written = 0;
            long since = 0;
            long t0 = 0;
            while (true) {
                synchronized (this) {
                    if (state != STARTED && line != null) {
                        line.close();
                        line = null;
                    }
                    while (state != STARTED && state != CLOSED) {
                        wait();
                        t0 = 0;
                    }
                    if (state == CLOSED) {
                        return;
                    }
                }
                int n = pcm.read(buf, 0, buf.length);
                if (n < 0) {
                    break;
                }
                int gain = muted ? 0 : level * level * 65536 / 10000;
                for (int i = 0; gain < 65536 && i + 1 < n; i += 2) {
                    int s = ((buf[i] & 0xff) | buf[i + 1] << 8) * gain >> 16;
                    buf[i] = (byte) s;
                    buf[i + 1] = (byte) (s >> 8);
                }
                if (line == null && !noLine && state == STARTED) {
                    try {
                        line = AudioSystem.getSourceDataLine(f);
                        line.open(f, (int) perSecond / 4 / f.getFrameSize() * f.getFrameSize());
                        line.start();
                    } catch (Exception | LinkageError e) {
                        line = null;
                        noLine = true;
                        System.err.println("StreamingPlayer: no audio line (" + e + "), playing silently");
                    }
                }
                if (line != null) {
                    line.write(buf, 0, n);
                }
                if (t0 == 0) {
                    t0 = System.currentTimeMillis();
                    since = written;
                }
                written += n;
                micros = written * 1000000 / perSecond;
                // held to the clock (no line, or ALSA's null device takes data at once); after a stall, start anew
                long ahead = t0 + (written - since) * 1000 / perSecond - System.currentTimeMillis();
                if (ahead < -500) {
                    t0 = 0;
                }
                pause(ahead - (line != null ? 250 : 0));
            }
            if (line != null) {
                line.drain();
            }
            synchronized (this) {
                ended = true;
                if (state == STARTED) {
                    state = PREFETCHED;
                    post(PlayerListener.END_OF_MEDIA, micros);
                }
            }
        } catch (Exception e) {
            synchronized (this) {
                if (state != CLOSED) {
                    ended = true;
                    state = PREFETCHED;
                    post(PlayerListener.ERROR, "Cannot play the stream: " + e);
                }
            }
        } finally {
            if (line != null) {
                line.close();
            }
        }
    }

    private static void pause(long ms) {
        if (ms > 0) {
            try {
                Thread.sleep(ms);
            } catch (InterruptedException e) {
                // go on
            }
        }
    }
}
