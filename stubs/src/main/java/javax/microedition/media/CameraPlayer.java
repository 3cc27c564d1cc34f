/*
 * Stand-in for a phone's camera: a capture Player that is its own VideoControl. What is in
 * front of the lens is the picture file named by the system property camera.picture, read
 * anew at each snapshot. Snapshots are written with ImageIO.
 */
package javax.microedition.media;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

final class CameraPlayer extends SilentPlayer implements VideoControl {
	private Canvas canvas;
	private boolean fullScreen;

	CameraPlayer() throws MediaException {
		super("image/png");
		picture();
	}

	private static BufferedImage picture() throws MediaException {
		String path = System.getProperty("camera.picture");
		if (path == null)
			throw new MediaException("No camera: camera.picture is not set");
		try {
			BufferedImage image = ImageIO.read(new File(path));
			if (image == null)
				throw new MediaException("Not a picture: " + path);
			return image;
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
	}

	public Control getControl(String name) {
		return "VideoControl".equals(name) || VideoControl.class.getName().equals(name) ? this : null;
	}

	/**
	 * Takes only USE_DIRECT_VIDEO on a Canvas; the Mobile Media API also defines
	 * USE_GUI_PRIMITIVE, which this stub refuses with IllegalArgumentException.
	 */
	public Object initDisplayMode(int mode, Object arg) {
		if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas))
			throw new IllegalArgumentException("Direct video on a Canvas only");
		canvas = (Canvas) arg;
		return null;
	}

	public void setDisplayLocation(int x, int y) {
		fullScreen = false;
	}

	public void setDisplayFullScreen(boolean fullScreen) {
		this.fullScreen = fullScreen;
	}

	/**
	 * Does nothing, and the stub never draws a preview, whereas a real VideoControl shows or hides
	 * the video.
	 */
	public void setVisible(boolean visible) {
	}

	public int getSourceWidth() {
		try {
			return picture().getWidth();
		} catch (MediaException e) {
			return 0;
		}
	}

	public int getSourceHeight() {
		try {
			return picture().getHeight();
		} catch (MediaException e) {
			return 0;
		}
	}

	public int getDisplayWidth() {
		return fullScreen ? canvas.getWidth() : getSourceWidth();
	}

	public int getDisplayHeight() {
		return fullScreen ? canvas.getHeight() : getSourceHeight();
	}

	// imageType: null for the default (PNG at the picture's size), or "encoding=E[&width=W&height=H]"
	public byte[] getSnapshot(String imageType) throws MediaException {
		BufferedImage image = picture();
		String encoding = imageType == null ? "png" : null;
		int width = image.getWidth(), height = image.getHeight();
		if (imageType != null) {
			String[] params = imageType.split("&");
			for (int i = 0; i < params.length; i++) {
				String[] pair = params[i].split("=", 2);
				if (pair.length != 2)
					throw new MediaException("Bad image type: " + imageType);
				if (pair[0].equals("encoding"))
					encoding = pair[1];
				else if (pair[0].equals("width"))
					width = Integer.parseInt(pair[1]);
				else if (pair[0].equals("height"))
					height = Integer.parseInt(pair[1]);
			}
		}
		if (encoding == null || !ImageIO.getImageWritersByFormatName(encoding).hasNext())
			throw new MediaException("Unsupported encoding: " + imageType);
		BufferedImage shot = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = shot.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(image, 0, 0, width, height, Color.WHITE, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(shot, encoding, out);
		} catch (IOException e) {
			throw new MediaException(e.toString());
		}
		return out.toByteArray();
	}
}
