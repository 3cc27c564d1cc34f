/*
 * Shows a photo fitted to the screen and starts its decoding. Decode sets animating, starts an
 * AnimationTask thread and hands the original photo and the data to a new DecodeForm. While
 * animating stays true, paint draws a red scan line that moves down over the picture. Back
 * restarts the viewfinder Player, when one was given, and returns to the camera canvas.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

public final class PhotoFrame extends Canvas implements CommandListener {
	private int options;
	private byte[] data;
	private CameraCanvas cameraCanvas;
	private Player player;
	private Image photo;
	/**
	 * The scaled copy that is drawn on screen; photo keeps the original, which is what Decode
	 * passes on.
	 */
	private Image fitted;
	private String text;
	private int step;
	boolean animating;

	private Command decodeCommand = new Command("Decode", Command.SCREEN, 1);
	private Command backCommand = new Command("Back", Command.BACK, 1);

	PhotoFrame(int options, byte[] data, CameraCanvas cameraCanvas, Player player) {
		this.options = options;
		this.data = data;
		this.cameraCanvas = cameraCanvas;
		this.player = player;
		addCommand(decodeCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	void showImage(Image image, String text) {
		photo = image;
		fitted = DecodeForm.scale(image, getWidth(), getHeight());
		this.text = text;
		repaint();
	}

	// Moves a scan line over the photo while decoding goes on
	static void startAnimation(PhotoFrame frame) {
		// Blocks the calling thread, at about ten steps a second, until animating is cleared
		// elsewhere; the final repaint then draws the frame without the scan line.
		while (frame.animating) {
			frame.step++;
			frame.repaint();
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {}
		}
		frame.repaint();
	}

	protected final void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
		if (fitted != null)
			g.drawImage(fitted, getWidth() / 2, getHeight() / 2, Graphics.HCENTER | Graphics.VCENTER);
		if (animating) {
			g.setColor(0xff0000);
			g.fillRect(0, (step * 6) % getHeight(), getWidth(), 2);
		}
		if (text != null) {
			g.setColor(0x000000);
			g.drawString(text, getWidth() / 2, getHeight(), Graphics.HCENTER | Graphics.BOTTOM);
		}
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == decodeCommand) {
			// Set before the thread starts and before DecodeForm is created, so the scan line is
			// drawn while decoding runs.
			animating = true;
			(new Thread(new AnimationTask(this))).start();
			new DecodeForm(this, photo, data);
			return;
		}

		// Any other command is ignored.
		if (c == backCommand) {
			// Start the viewfinder again
			try {
				if (player != null) player.start();
			} catch (Exception e) {}
			DMReader.display.setCurrent(cameraCanvas);
		}
	}
}
