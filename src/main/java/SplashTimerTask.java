/*
 * Calls the splash canvas's proceed when its three-second timer fires.
 */
import java.util.TimerTask;

final class SplashTimerTask extends TimerTask {
	private final SplashCanvas canvas;

	SplashTimerTask (SplashCanvas canvas) {
		this.canvas = canvas;
	}

	public final void run () {
		canvas.proceed ();
	}
}
