/*
 * Callback that receives a yes-or-no confirmation result through onConfirm.
 */
package unnamed;

public interface PlaybackListener {
    void onConfirm(boolean confirmed);
}
