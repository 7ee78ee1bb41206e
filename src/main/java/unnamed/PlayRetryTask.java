/*
 * Runs on its own thread to restart playback on a RadioPlayer, counting attempts on the player.
 * Each pass sleeps one second and raises the retry count. Once the count reaches 30, it sets the
 * player's restart-on-available flag and stops trying. Otherwise it starts and closes the device
 * player, stops playback, calls RadioControl.startPlaying, marks the check as timed out and leaves
 * the loop. checkingDevice is cleared whenever the loop ends.
 */
package unnamed;

final class PlayRetryTask implements Runnable {
    private final RadioPlayer player;

    PlayRetryTask(RadioPlayer owner) {
        this.player = owner;
    }

    public final void run() {
        while(!RadioPlayer.isCheckTimedOut(player)) {
            try {
                System.out.println("______________________________I'm trying to play again____________________________");
                Thread.sleep(1000L);
                RadioPlayer.incrementRetryCount(player);
                // Both branches end with break, so only an exception from these steps sends the
                // loop round again, and the count of 30 limits such repeated failures.
                if (RadioPlayer.getRetryCount(player) >= 30) {
                    RadioPlayer.setRestartOnAvailable(player, true);
                    LogWriter.logError("Trying to play again but failed.");
                    break;
                } else {
                    if (player.devicePlayer == null) {
                        RadioPlayer.prepareDevicePlayer(player);
                    }
                    player.devicePlayer.start();
                    player.devicePlayer.close();
                    player.devicePlayer = null;
                    RadioControl.stopPlaying(null);
                    boolean playing = false;
                    try {
                        playing = RadioControl.startPlaying(false);
                        // A false result sets restart-on-available. A true one shows the percent
                        // display from 0 and starts the playing check.
                        if(!playing) {
                            RadioPlayer.setRestartOnAvailable(player, true);
                        }else {
                            RadioControl.showingPercent = true;
                            RadioControl.downloadPercent = 0;
                            RadioControl.checkPlaying(true);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failure while starting stops playback. The check is still marked as
                        // timed out just below.
                        RadioControl.stopPlaying(null);
                    }
                    RadioPlayer.setCheckTimedOut(player, true);
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        player.checkingDevice = false;
    }
}
