/*
 * Decodes one captured photo and handles what the user does with the result. The constructor
 * stores the photo and its encoded bytes, builds an INFO form with an Ok command, and then starts
 * a DecodeTask thread, which reads and updates this form's private state through the static
 * accessors. The command handlers act on the outcome: Upload sends the encoded bytes on with an
 * extension taken from their header, Ok returns to the photo frame, Link opens the decoded text
 * and ends the MIDlet, and AdLink opens the activation URL only when the licence check passes.
 * scale and toGrayscale shrink a picture and turn it into a luminance array.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;

final class DecodeForm implements CommandListener, ItemCommandListener {
	/**
	 * The photo screen, which Ok returns to and which UploadTask receives.
	 */
	private PhotoFrame previous;
	private Image image;
	/**
	 * Starts out as the photo itself; setSourceImage can replace it while image keeps the
	 * original.
	 */
	private Image sourceImage;
	// larger side of the first try; DecodeTask doubles it on its retry
	private int maxDimension = 160;
	/**
	 * The photo's encoded bytes, uploaded as they are.
	 */
	private byte[] data;
	private Display display;
	private Form infoForm;

	/**
	 * Package-visible so other classes can attach these commands, unlike okCommand, which only
	 * this constructor adds to infoForm.
	 */
	Command adLinkCommand = new Command("AdLink", Command.ITEM, 1);
	Command uploadCommand = new Command("Upload", Command.SCREEN, 2);
	Command linkCommand = new Command("Link", Command.ITEM, 2);
	private Command okCommand = new Command("Ok", Command.OK, 1);

	DecodeForm(PhotoFrame previous, Image image, byte[] data) {
		this.previous = previous;
		this.image = image;
		this.sourceImage = image;
		this.data = data;
		display = DMReader.display;

		infoForm = new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		(new Thread(new DecodeTask(this))).start();
	}

	// Event handlers

	public final void commandAction(Command c, Displayable d) {
		if (c == uploadCommand) {
			// the photo's own header tells its format
			String extension = data.length > 3 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G' ? "png" : "jpg";
			// The "N" argument is what DMReaderTest finds as d=N at the end of the upload URL.
			new UploadTask(data, extension, previous, "N");
			return;
		}

		if (c == okCommand) {
			display.setCurrent(previous);
		}
	}

	public final void commandAction(Command c, Item item) {
		if (c == linkCommand) {
			// Open the decoded link
			try {
				// A failed platformRequest is ignored, and the MIDlet ends either way.
				DMReader.midlet.platformRequest(((StringItem) item).getText());
			} catch (Exception e) {}
			DMReader.display = null;
			DMReader.midlet.notifyDestroyed();
			return;
		}

		if (c == adLinkCommand) {
			try {
				// check throws SecurityException once its date has passed, so platformRequest is
				// skipped, but notifyDestroyed below still runs.
				LicenseManager.check();
				DMReader.midlet.platformRequest(DMReader.activationInfo.url);
			} catch (Exception e) {}
			DMReader.midlet.notifyDestroyed();
		}
	}

	// Image helpers

	// The image scaled down to fit width x height, unchanged when it fits already
	static Image scale(Image image, int width, int height) {
		int w = image.getWidth();
		int h = image.getHeight();
		if (w <= width && h <= height) return image;

		int scaledWidth = width;
		// The picture is scaled to fit the width, keeping its aspect ratio, and each side is kept
		// at least one pixel. Example: 320x240 into 160x160 gives 160x120.
		int scaledHeight = Math.max(1, h * width / w);
		// If the width fit comes out too tall, the height is fitted instead. Example: 100x400 into
		// 160x160 gives a height of 640 at first, so the result becomes 40x160.
		if (scaledHeight > height) {
			scaledHeight = height;
			scaledWidth = Math.max(1, w * height / h);
		}
		int[] row = new int[w];
		int[] pixels = new int[scaledWidth * scaledHeight];
		for (int y = 0; y < scaledHeight; y++) {
			// Nearest-neighbour sampling: for 240 rows shrunk to 120, output row y reads source
			// row 2y.
			image.getRGB(row, 0, w, 0, y * h / scaledHeight, w, 1);
			for (int x = 0; x < scaledWidth; x++)
				pixels[y * scaledWidth + x] = row[x * w / scaledWidth];
		}
		return Image.createRGBImage(pixels, scaledWidth, scaledHeight, false);
	}

	static Image scaleImage(DecodeForm form, Image image) {
		// Both limits are maxDimension, so the larger side ends at most maxDimension and the
		// aspect ratio is kept.
		return scale(image, form.maxDimension, form.maxDimension);
	}

	// Luminance, byte[height][width]
	static byte[][] toGrayscale(DecodeForm form, Image image) {
		int width = image.getWidth();
		int height = image.getHeight();
		byte[][] gray = new byte[height][width];
		int[] row = new int[width];
		for (int y = 0; y < height; y++) {
			image.getRGB(row, 0, width, 0, y, width, 1);
			for (int x = 0; x < width; x++) {
				int p = row[x];
				// The weights sum to 1000, so the result stays in 0..255. Values above 127 wrap to
				// negative in a byte, so readers mask with 0xFF: white gives 255, stored as -1.
				gray[y][x] = (byte) ((((p >> 16) & 0xff) * 299 + ((p >> 8) & 0xff) * 587 + (p & 0xff) * 114) / 1000);
			}
		}
		return gray;
	}

	// Accessors for DecodeTask

	static Image getImage(DecodeForm form) {
		return form.image;
	}

	static Image getSourceImage(DecodeForm form) {
		return form.sourceImage;
	}

	static void setSourceImage(DecodeForm form, Image image) {
		form.sourceImage = image;
	}

	static int getMaxDimension(DecodeForm form) {
		return form.maxDimension;
	}

	static void setMaxDimension(DecodeForm form, int maxDimension) {
		form.maxDimension = maxDimension;
	}

	static PhotoFrame getPrevious(DecodeForm form) {
		return form.previous;
	}

	static Form getInfoForm(DecodeForm form) {
		return form.infoForm;
	}

	static ItemCommandListener getListener(DecodeForm form) {
		// Returns the form itself, whose commandAction(Command, Item) handles Link and AdLink.
		return form;
	}

	static byte[] getData(DecodeForm form) {
		return form.data;
	}

	static Display getDisplay(DecodeForm form) {
		return form.display;
	}
}
