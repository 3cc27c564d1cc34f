import java.io.IOException;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class DMReader extends MIDlet {
	static Display display;
	static DMReader midlet;
	static Player soundPlayer;
	static Player musicPlayer;
	static ActivationInfo activationInfo;

	protected final void startApp() {
		// Resumed after a pause: the screens are there already
		if (midlet != null) return;

		midlet = this;
		display = Display.getDisplay(this);

		// Splash music, stopped by SplashCanvas
		try {
			musicPlayer = Manager.createPlayer(getClass().getResourceAsStream("/music.wav"), "audio/x-wav");
			musicPlayer.start();
		} catch (Exception e) {}

		// Decode beep, started by AnimationTask and stopped by DecodeTask
		try {
			soundPlayer = Manager.createPlayer(getClass().getResourceAsStream("/beep.wav"), "audio/x-wav");
			soundPlayer.prefetch();
		} catch (Exception e) {}

		// Ad link, when the JAD or the manifest gives one
		String url = getAppProperty("Activation-URL");
		String image = getAppProperty("Activation-Image");
		if (url != null && image != null) {
			try {
				activationInfo = new ActivationInfo(url, Image.createImage(image));
			} catch (IOException e) {}
		}

		display.setCurrent(new SplashCanvas(display));
	}

	protected final void pauseApp() {
	}

	protected final void destroyApp(boolean unconditional) {
	}
}
