/*
 * Runnable that records whether playback came from a favourite and then asks RadioControl to start
 * playing. A false result while still marked as playing, or a SecurityException, stops playback
 * with a message. Either way, the form's play-thread reference is cleared at the end.
 */
package unnamed;

import com.nokia.mid.appl.ira.Texts;

final class PlayerStarter implements Runnable {
	private final PlayerForm form;

	PlayerStarter(final PlayerForm form) {
		this.form = form;
	}

	public final void run() {
		LogWriter.logMessage("Start play on player form.");

		if (RadioControl.playingFromFavourite) {
			RadioControl.connectedFrom = "preset-isds";
		} else {
			RadioControl.connectedFrom = "isds";
		}

		try {
			if (!RadioControl.startPlaying(true)) {
				if (RadioControl.isPlaying) {
					RadioControl.notifierHolder.hideBuffering();
					RadioControl.stopPlaying(Texts.get(85));
				}
			}
		} catch (SecurityException e) {
			RadioControl.stopPlaying(Texts.get(16));
		}
		PlayerForm.clearPlayThread(form, null);
	}
}
