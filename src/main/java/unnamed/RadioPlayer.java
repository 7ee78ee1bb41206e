/*
 * Drives stream playback with the MIDP media API. startPlayer launches a RadioGrabber thread for a
 * URL and bitrate; startPlay opens a RadioStream on this object and builds, prefetches and starts
 * a Player of the stream's content type; closePlayer releases the Player, the stream and the
 * grabber. As PlayerListener it tracks the playing flag. On deviceUnavailable it stops playback
 * and starts one PlayRetryTask that probes the device with a bundled clip. Static accessors share
 * the probe state with other classes, and deviceAvailable restarts the radio when
 * restartOnAvailable is set.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

import com.nokia.mid.appl.ira.Texts;

public final class RadioPlayer implements PlayerListener {
    private Player player;
    private VolumeControl volumeControl;
    /**
     * A level from 0 to 99 set by setVolume; it stays 0 until setVolume is called, and startPlay
     * applies it to each new Player.
     */
    private int volume;
    private RadioGrabber grabber;
    private boolean playing;
    private RadioStream radioStream;
    private String audioType;
    /**
     * Player on the bundled /checkdevice clip, created on first need and kept across later device
     * checks.
     */
    Player devicePlayer = null;
    /**
     * True while a device probe runs, so further deviceUnavailable events start no second probe
     * thread.
     */
    boolean checkingDevice;
    private int retryCount;
    private boolean checkTimedOut;
    private boolean restartOnAvailable;

    public final boolean startPlayer(String streamUrl,int lastBitrate)
    {
        LogWriter.logMessage("RadioPlayer.java: startPlayer(String url, int bits): start.");

       // The playing-and-not-stopped check is repeated after grabber.start(), because a stop can
       // arrive while the thread starts; in that case the grabber is stopped and waited for, and
       // false is returned. If the check fails on entry, playback is stopped and true is returned.
       if (RadioControl.isPlaying && !DataCache.stopped) {
            try
            {
                LogWriter.logMessage("RadioPlayer.java: startPlayer(String url, int bits): Create new grabber.");
                grabber = new RadioGrabber(this,streamUrl);
                grabber.setBitrate(lastBitrate);
                grabber.setPriority(Thread.MAX_PRIORITY);
                grabber.start();
                if (RadioControl.isPlaying && !DataCache.stopped)
                {
                    LogWriter.logMessage("RadioPlayer.java: startPlayer(String url, int bits): Radio rabber started.");
                    return true;
                } else {
                    grabber.stopAndWait();
                    return false;
                }

            } catch ( IOException e)
            {
                e.printStackTrace();
                // An IOException from creating or starting the grabber returns false.
                return false;
            }
       }

       RadioControl.stopPlaying(null);
       return true;
    }

    public final void startPlay()
    {
        LogWriter.logMessage("RadioPlayer.java: startPlay(): Start.");
        // Set before the stream opens and cleared again in the catch block.
        playing = true;
        try {
            radioStream = new RadioStream(this);
            // A stream that reports a content length is refused with text 86 before any Player is
            // created.
            if (radioStream.hasContentLength) {
                RadioControl.softStop(Texts.get(86));
                LogWriter.logMessage("get unsupported format: Not radio stream but just a mp3 file.");
                return;
            }

            audioType = radioStream.contentType;
            LogWriter.logMessage("RadioPlayer.java: startPlay(): CreatePlayer.");

            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!radioStream.audioType:"+radioStream.contentType);

            player = Manager.createPlayer(radioStream,audioType);

            player.addPlayerListener(this);
            LogWriter.logMessage("RadioPlayer.java: startPlay(): Realize.");

            // realize and prefetch run before getControl and start, so the stored volume is set on
            // the VolumeControl before playback begins.
            player.realize();
            LogWriter.logMessage("RadioPlayer.java: startPlay(): Prefetch.");

            player.prefetch();

            volumeControl = (VolumeControl)player.getControl("VolumeControl");
            if(volumeControl != null)
            {
                volumeControl.setLevel(volume);
            }

            LogWriter.logMessage("RadioPlayer.java: startPlay(): start play.");
            player.start();
        }

        catch (Exception e)
        {
            LogWriter.logError("RadioPlayer.java: startPlay(): error:"+e.getMessage());
            playing=false;
            String message;
            // Known message prefixes map to user texts: "Invalid content type" to 86 and "Sounds
            // not allowed" to 84; any other message, or none, stops with no text.
            if((message = e.getMessage()) != null)
            {
                if (message.startsWith("Invalid content type"))
                {
                     RadioControl.softStop(Texts.get(86));
                     return;
                }
                else if (message.startsWith("Sounds not allowed"))
                {
                     RadioControl.softStop(Texts.get(84));
                     return;
                } else {
                    System.out.println("______________________________Unkonw error_______________________");
                }

            }

            RadioControl.softStop(null);
        }
    }

    public final void reconnectGrabber()
    {
        if(grabber != null)
        {
            grabber.requestReconnect();
        }
   }

    public final void closePlayer(boolean withError)
    {
        LogWriter.logMessage("RadioPlayer.java: closePlayer(boolean hard): " + withError);

        // The Player is closed before the stream it was created from, and the grabber is stopped
        // last.
        if(player != null)
        {
            player.close();
            player=null;
        }

        if (radioStream != null)
        {
            try {
                System.out.println("************************************************* now I'm trying to close radio steram.");
                     radioStream.close();
            } catch (IOException ex) {
                     ex .printStackTrace();
            }
                    radioStream = null;
        }

        if (grabber != null)
        {
            // withError chooses stopAndWait over softStop for the grabber.
            if (withError)
            {
                    grabber.stopAndWait();
            }
             else
            {
                    grabber.softStop();
            }
        }

        // The fields are cleared and temp files removed even when nothing was open.
        grabber= null;
        playing=false;
        RadioControl.removeTmpFiles();
    }

    public final boolean isPlaying()
    {
        return playing;
    }

    public final int setVolume(int leaf)
    {
        // Clamps to 0..9 and scales by 11: 5 gives 55, 9 gives 99, -2 gives 0 and 12 gives 99. The
        // level is stored even with no VolumeControl and returned scaled.
        if(leaf < 0)
        {
            leaf = 0;
        } else if(leaf > 9)
        {
            leaf = 9;
        }
        volume = leaf * 11;
        if(volumeControl != null)
        {
            volumeControl.setLevel(volume);
        }

        LogWriter.logMessage("RadioPlayer.java: volumeControl(int leave): leave is:"+volume);
        return volume;
    }

        public final void playerUpdate(Player p, String event, Object eventData)
        {
                // STARTED sets playing, CLOSED and END_OF_MEDIA clear it, and STOPPED and ERROR
                // are only logged.
                if(event == PlayerListener.STARTED)
                {

                        playing=true;
                        LogWriter.logMessage("RadioPlayer.java: playerUpdate(Player p, String event, Object eventData): PlayerListener.STARTED:"+eventData);
                } else if(event == PlayerListener.STOPPED)
                {

                        LogWriter.logMessage("RadioPlayer.java: playerUpdate(Player p, String event, Object eventData): PlayerListener.STOPPED:"+eventData);
                } else if(event == PlayerListener.CLOSED)
                {

                        playing=false;
                        LogWriter.logMessage("RadioPlayer.java: playerUpdate(Player p, String event, Object eventData): PlayerListener.CLOSED:"+eventData);
                } else if(event == PlayerListener.ERROR)
                {

                        LogWriter.logMessage("RadioPlayer.java: playerUpdate(Player p, String event, Object eventData): PlayerListener.ERROR:"+eventData);

                } else if(event == PlayerListener.END_OF_MEDIA)
                {

                        playing=false;
                        LogWriter.logMessage("RadioPlayer.java: playerUpdate(Player p, String event, Object eventData): PlayerListener.END_OF_MEDIA:"+eventData );

                } else if(event == "deviceAvailable")
                {
                    LogWriter.logMessage("RadioPlayer.java: playerUpdate(Player p, String event, Object eventData): PlayerListener.OK device available.");
                    // Only a pending restart acts on this event; otherwise it is just logged.
                    if(restartOnAvailable)
                    {
                        // the device is free again: restart the radio
                        RadioControl.stopPlaying(null);
                        if (RadioControl.startPlaying(true))
                        {
                            RadioControl.checkPlaying(false);
                        }
                        restartOnAvailable = false;
                        return;
                    }

                } else if (event.equals("deviceUnavailable"))
                {
                    LogWriter.logMessage("RadioPlayer.java: playerUpdate(Player p, String event, Object eventData): PlayerListener.ERROR device unavailable.");
                    System.out.println("_________________________get device unavailable_________________________");
                    try {
                        // The player is stopped on every unavailable event, even while a probe is
                        // already running.
                        player.stop();

                    } catch (MediaException e) {
                        e.printStackTrace();
                    }
                    if (checkingDevice)
                    {
                            return;
                    }
                    // The probe state is reset before the thread starts: not timed out, no pending
                    // restart and zero retries.
                    checkingDevice = true;
                    checkTimedOut = false;
                    restartOnAvailable = false;
                    retryCount = 0;
                    if (devicePlayer == null)
                    {
                        createDevicePlayer();
                    }

                    // probe the audio device in the background until it becomes available
                    new Thread(new PlayRetryTask(this)).start();
                }

            }

   /**
    * Errors are printed, not thrown; if createPlayer fails, devicePlayer stays null and the next
    * unavailable event tries again.
    */
   private void createDevicePlayer() {
    try {
        devicePlayer = Manager.createPlayer(getClass().getResourceAsStream("/checkdevice"), "audio/mpeg");
        devicePlayer.realize();
        devicePlayer.prefetch();
    } catch (IOException e) {
        e.printStackTrace();
    } catch (MediaException e) {
         e.printStackTrace();
    }
}

    /**
     * Static accessors that take the instance expose the probe state to other classes in the
     * package.
     */
    static boolean isCheckTimedOut(RadioPlayer radioPlayer) {
        return radioPlayer.checkTimedOut;
    }

    /**
     * Returns the count after incrementing, so the first call after a reset gives 1.
     */
    static int incrementRetryCount(RadioPlayer radioPlayer) {
        return ++radioPlayer.retryCount;
    }

    static int getRetryCount(RadioPlayer radioPlayer) {
        return radioPlayer.retryCount;
    }

    /**
     * Sets restartOnAvailable on the given player and returns true, so the next deviceAvailable
     * event restarts playback.
     */
    static boolean setRestartOnAvailable(RadioPlayer radioPlayer, boolean value) {
        radioPlayer.restartOnAvailable = true;
        return true;
    }

    static void prepareDevicePlayer(RadioPlayer radioPlayer) {
        radioPlayer.createDevicePlayer();
    }

    /**
     * Marks the given player's probe as timed out and returns true.
     */
    static boolean setCheckTimedOut(RadioPlayer radioPlayer, boolean value) {
        radioPlayer.checkTimedOut = true;
        return true;
    }
}
