/*
 * Scrolls the song title on a PlayerForm while the form is shown and playback runs. Every 200 ms
 * it shows the padded text from an advancing start index and wraps at the end of the text. If the
 * text changes and the substring fails, it shows the whole text and restarts the index. On exit it
 * clears the form's scroll-thread reference.
 */
package unnamed;

final class SongInfoScroller implements Runnable {
	private int index;
	private final PlayerForm form;

	SongInfoScroller(final PlayerForm form) {
		this.form = form;
		index = 0;
	}

	public final void run() {
		while (PlayerForm.isFormShown(form) && RadioControl.isPlaying) {
			final int maxI = PlayerForm.getPaddedText(form).length();

			PlayerForm.pause(form, 200L);

			if (index >= maxI) {
				index = 0;
			}

			try {
				PlayerForm.setSongTitle(form, PlayerForm.getPaddedText(form).substring(index));
			} catch (Throwable e) {
				LogWriter.logMessage("new Song info, reset the index.");
				try {
					PlayerForm.setSongTitle(form, PlayerForm.getPaddedText(form));
				} catch (Exception e1) {
					LogWriter.logMessage("Exception get song info sub string::" + e1.getMessage());
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e2) {

						e2.printStackTrace();
					}
				}

				index = 0;
			}
			index++;
			form.repaint();
		}

		PlayerForm.clearScrollThread(form, null);
	}
}
