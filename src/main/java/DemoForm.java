/*
 * Shows a bundled sample Data Matrix picture so that decoding can be tried without a camera.
 * Decode wraps the sample in a PhotoFrame and shows it. Any other command goes back to the
 * CameraCanvas passed in. The constructor puts the form on screen itself, so creating it is enough
 * to switch to it.
 */
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;

public final class DemoForm extends Form implements CommandListener {
	private CameraCanvas cameraCanvas;
	private Image sample;

	private Command decodeCommand = new Command("Decode", Command.SCREEN, 1);
	private Command backCommand = new Command("Back", Command.BACK, 1);

	DemoForm(CameraCanvas cameraCanvas) {
		super("Demo");
		this.cameraCanvas = cameraCanvas;
		try {
			sample = Image.createImage("/sample.png");
		} catch (IOException e) {}
		append(new ImageItem(null, sample, Item.LAYOUT_CENTER, null));
		append("A sample Data Matrix symbol: Decode reads it with no camera.");

		addCommand(decodeCommand);
		addCommand(backCommand);
		setCommandListener(this);

		DMReader.display.setCurrent(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == decodeCommand) {
			// 100 bytes of placeholder data: DecodeTask offers no Upload for the sample
			PhotoFrame photoFrame = new PhotoFrame(0x2, new byte[100], cameraCanvas, null);
			photoFrame.showImage(sample, null);
			DMReader.display.setCurrent(photoFrame);
			return;
		}
		// Back, or any other command, returns to the camera screen.
		DMReader.display.setCurrent(cameraCanvas);
	}
}
