import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {

	private int width, height;
	private Display display;
	private Image image = null;
	private Timer timer = new Timer();
	private CameraCanvas cameraCanvas;
	
	/**
	 * Full-screen mode is set before the canvas is first shown.
	 */
	public SplashCanvas (Display display) {
		// Force full screen mode, don't show icon area while spalsh
		setFullScreenMode (true);
		this.display = display;
	}
	
	// Paint the splash screen image
	protected final void paint (Graphics g) {
		// The logo is reloaded on every paint. If it cannot be loaded, the catch also skips the
		// text, leaving only the white background.
		try {
			width = getWidth ();
			height = getHeight ();
			
			// Draw white background
			g.setColor (0xffffff);
			g.fillRect (0, 0, width, height);
			
			// Get the image
			image = Image.createImage ("/logo.png");
			
			// Draw it into center of screen
			g.drawImage (image, getWidth () /2, getHeight () /2, Graphics.HCENTER| Graphics.VCENTER);
			
			// Show infos
			g.setFont (Font.getFont (Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL));
			g.setColor (0x808080);
			// The title sits 40 pixels above the screen center.
			g.drawString ("DMReader V1.1", getWidth ()/2, getHeight ()/2 - 40, Graphics.HCENTER | Graphics.TOP);
			g.drawString ("www.ExampleLab.example", getWidth ()/2, getHeight (), Graphics.HCENTER | Graphics.BOTTOM);

		} catch (IOException io) {
				
		}
	}
	

	
	// Event handlers
	
	protected final void keyPressed (int keyCode) {
		proceed ();
	}	
	protected final void pointerPressed (int x, int y) {
		proceed ();
	}
		
	// Start the timer, when showing the splash canvas

	protected final void showNotify () {
		// Each time the canvas is shown, it schedules a move to the camera screen after 3 seconds
		// unless a key or tap comes first.
		timer.schedule (new SplashTimerTask (this), 3000);
	}

	
	/**
	 * Called from the event thread or the timer thread. It stops the timer, closes the music
	 * player and shows a new CameraCanvas.
	 */
	void proceed () {
		// Stop timer and proceed to CameraCanvas
		
		timer.cancel ();

		// Stop sound player
		try {
			DMReader.musicPlayer.stop ();
			DMReader.musicPlayer.close ();		
		} catch (Exception e) {}

		// Create CameraCanvas and show it
		
		cameraCanvas = new CameraCanvas ();
		
		display.setCurrent (cameraCanvas);
	}
}
