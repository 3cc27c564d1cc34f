/**
 * Runs CameraCanvas.capture for one canvas on a worker thread.
 */
final class CaptureRunnable implements Runnable {
	private final CameraCanvas canvas;

	CaptureRunnable (CameraCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run() {
		CameraCanvas.capture(canvas);
	}
}
