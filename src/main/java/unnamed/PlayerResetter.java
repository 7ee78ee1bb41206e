/*
 * Runnable that sets the folder index to 0, flags an ad reload and shows screen 6. It unlocks when
 * DataCache.stopped is set, then clears the form's thread reference.
 */
package unnamed;

final class PlayerResetter implements Runnable {
	private final PlayerForm form;

	PlayerResetter(final PlayerForm form) {
		this.form = form;
	}

	public final void run() {
		RadioControl.rootFolderIndex = 0;
		RadioControl.reloadTypeAd = true;

		RadioControl.clearScreen(0);
		RadioControl.showScreen(6);

		if (DataCache.stopped) {
			RadioControl.isLocked = false;
		}

		PlayerForm.clearFavouriteThread(form, null);
	}
}
