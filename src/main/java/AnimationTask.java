/**
 * Starts the beep player if sound is enabled, ignoring any failure, then starts the frame's
 * animation.
 */
final class AnimationTask implements Runnable {
	private final PhotoFrame frame;

	AnimationTask(PhotoFrame frame) {
		this.frame = frame;
	}

	public final void run() {

		if (SettingForm.soundOn)
			try {
				DMReader.soundPlayer.start ();
			} catch (Exception e) { }

		PhotoFrame.startAnimation (frame);
	}
}
