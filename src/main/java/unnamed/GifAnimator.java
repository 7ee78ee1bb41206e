/*
 * Animates an image on its owning AdItem from a background thread for as long as the owner reports
 * it is shown. Each pass shows the current frame, waits that frame's delay, then advances the
 * owner's frame index and wraps to 0 past the last frame. When the owner is no longer shown, the
 * thread clears the owner's reference to it.
 */
package unnamed;

import java.util.Vector;


final class GifAnimator implements Runnable {
	private final Vector frames;
	private final int frameCount;
	private final AdItem owner;

	GifAnimator(final AdItem owner, final Vector frames, final int frameCount) {
		this.owner = owner;
		this.frames = frames;
		this.frameCount = frameCount;
	}

	public final void run() {
		while (AdItem.isShown(owner)) {
			final IconFrame frame = (IconFrame) frames.elementAt(AdItem.getFrameIndex(owner));

			// Setting null first makes the owner take the next icon as a new image.
			AdItem.setImage(owner, null);
			AdItem.setImage(owner, frame.getIcon());
			AdItem.refresh(owner);

			try {
				Thread.sleep(frame.getDelay());
			} catch (InterruptedException e) {
				e.printStackTrace();
			}

			AdItem.nextFrame(owner);
			if (AdItem.getFrameIndex(owner) >= frames.size()) {
				AdItem.resetFrame(owner, 0);
				// Animations with fewer than five frames pause an extra 500 ms at each wrap.
				if (frameCount < 5) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		LogWriter.logMessage("Gif thread end.");
		AdItem.clearAnimThread(owner, null);
	}
}
