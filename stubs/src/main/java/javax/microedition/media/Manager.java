/*
 * Stand-in for the Mobile Media API's Manager, put ahead of MicroEmulator's on the classpath:
 * MicroEmulator's createPlayer(String) returns null, and its audio players throw where the
 * machine has no sound device. Here the capture locators give the camera stand-in and a media
 * stream gives a silent player.
 */
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

public final class Manager {

	public static Player createPlayer(String locator) throws IOException, MediaException {
		if ("capture://image".equals(locator) || "capture://video".equals(locator))
			return new CameraPlayer();
		throw new MediaException("No player for " + locator);
	}

	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (stream == null)
			throw new MediaException("No media stream");
		try {
			while (stream.read() != -1) {
			}
		} finally {
			stream.close();
		}
		return new SilentPlayer(type);
	}
}
