/**
 * Runs CameraCanvas.capture for the given canvas on its thread.
 */
final class SnapshotRunnable implements Runnable {
	private final CameraCanvas canvas;

	SnapshotRunnable(CameraCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		CameraCanvas.capture(canvas);
	}
}
