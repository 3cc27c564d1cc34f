/*
 * Starts the MIDlet once in a headless emulator, with a temporary JAD that supplies the activation
 * properties, and then checks its screens by pressing their commands through reflection. The tests
 * share one running MIDlet, so they run in name order, and each later test depends on the current
 * screen and settings the earlier ones leave behind. waitFor polls the display until the expected
 * screen appears, and press calls the current screen's listener just as the platform would. The
 * helpers chain capture, decode and upload, and the tests check the upload URL, the photo bytes,
 * the text of the answer or error, the static screens, and shutdown through AdLink.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

// The MIDlet started headless, as MicroEmulator starts it; its screens driven through their commands.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DMReaderTest {
	// The camera looks at the Demo's own sample symbol
	static final String PICTURE = "src/main/resources/sample.png";
	/**
	 * The answer that the local upload server is expected to give, as shown on the INFO form.
	 */
	static final String TEXT = "Sample, 15 Nov 2009";

	@BeforeClass
	public static void start() throws Exception {
		File jad = File.createTempFile("dmreader", ".jad");
		jad.deleteOnExit();
		FileWriter writer = new FileWriter(jad);
		writer.write("Activation-URL: http://ads.example/dmreader\nActivation-Image: /logo.png\n");
		writer.close();
		// Set before the headless start so they are already in place when the MIDlet starts.
		System.setProperty("camera.picture", PICTURE);
		System.setProperty("video.snapshot.encodings", "encoding=png encoding=jpeg");
		org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "DMReader", "--propertiesjad", jad.getPath()});
	}

	static Displayable current() {
		return DMReader.display.getCurrent();
	}

	static <T> T waitFor(Class<T> type, String title) throws InterruptedException {
		// Polls every 50 ms, 200 times, so about ten seconds. A null title accepts any title.
		for (int i = 0; i < 200; i++) {
			Displayable d = current();
			if (type.isInstance(d) && (title == null || title.equals(d.getTitle()))) return type.cast(d);
			Thread.sleep(50);
		}
		throw new AssertionError("no " + type.getName() + " " + title + ", but " + current());
	}

	static Object call(Object target, String method) throws Exception {
		// Reaches a no-argument method declared on Displayable itself, even when it is not public.
		Method m = Displayable.class.getDeclaredMethod(method);
		m.setAccessible(true);
		return m.invoke(target);
	}

	static Command command(Displayable d, String label) throws Exception {
		for (Object c : (Vector<?>) call(d, "getCommands"))
			if (((Command) c).getLabel().equals(label)) return (Command) c;
		// Null when the screen has no command with that label.
		return null;
	}

	// What a user's press of the command does
	static void press(String label) throws Exception {
		Displayable d = current();
		Command c = command(d, label);
		// A missing command fails with the label and the screen in the message.
		assertNotNull(label + " on " + d, c);
		((CommandListener) call(d, "getCommandListener")).commandAction(c, d);
	}

	static String text(Form form) {
		StringBuffer text = new StringBuffer();
		// Only StringItems are read, each followed by a newline; other items are skipped.
		for (int i = 0; i < form.size(); i++)
			if (form.get(i) instanceof StringItem) text.append(((StringItem) form.get(i)).getText()).append('\n');
		return text.toString();
	}

	/**
	 * The first CameraCanvas seen after the splash, kept so later tests can make it current again.
	 */
	static CameraCanvas camera;

	static CameraCanvas viewfinder() throws Exception {
		if (camera == null) camera = waitFor(CameraCanvas.class, null);
		DMReader.display.setCurrent(camera);
		// The second wait confirms the switch has taken effect.
		return waitFor(CameraCanvas.class, null);
	}

	// Capture, Decode, then the result's Upload: the Upload form holds the photo
	static UploadTask captureDecodeUpload() throws Exception {
		viewfinder();
		press("Capture");
		PhotoFrame photo = waitFor(PhotoFrame.class, null);
		press("Decode");
		Form info = waitFor(Form.class, "INFO");
		// The photo frame's animation must have stopped by the time the result is shown.
		assertFalse(photo.animating);
		// the decoder's expiry date has passed: DecodeTask's exception outcome, with Upload
		assertTrue(text(info), text(info).startsWith("Exception: "));
		press("Upload");
		return waitFor(UploadTask.class, null);
	}

	static String url(UploadTask task) {
		// The last item of the upload form is the text field that holds the upload URL.
		return ((TextField) task.get(task.size() - 1)).getString();
	}

	@Test
	public void a_startShowsSplashThenViewfinderAndLog() throws Exception {
		waitFor(SplashCanvas.class, null);
		viewfinder();
		for (String label : new String[] {"Capture", "Setting", "Updates", "Demo", "Help", "About"})
			assertNotNull(label, command(camera, label));
		camera.keyPressed(CameraCanvas.KEY_POUND);
		String log = text(waitFor(Form.class, "INFO"));
		// The # key opens the log, which reports the sample picture's size.
		assertTrue(log, log.contains("source: 132x132"));
	}

	@Test
	public void b_captureTakesTheCamerasPngByDefault() throws Exception {
		UploadTask task = captureDecodeUpload();
		// Without a setting change, the capture is a PNG, so DecodeForm picks "png" from the
		// header.
		assertTrue(url(task), url(task).endsWith("?ext=png&d=N"));
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(UploadTask.getData(task)));
		assertEquals(132, photo.getWidth());
	}

	@Test
	public void c_settingMakesCaptureTakeA240x320Jpeg() throws Exception {
		viewfinder();
		press("Setting");
		SettingForm setting = waitFor(SettingForm.class, null);
		javax.microedition.lcdui.ChoiceGroup encodings = (javax.microedition.lcdui.ChoiceGroup) setting.get(1);
		assertEquals("encoding=jpeg", encodings.getString(2));
		// Index 2 is the JPEG encoding; the choice persists for the tests that follow.
		encodings.setSelectedIndex(2, true);
		press("Ok");
		UploadTask task = captureDecodeUpload();
		assertTrue(url(task), url(task).endsWith("?ext=jpg&d=N"));
		BufferedImage photo = ImageIO.read(new ByteArrayInputStream(UploadTask.getData(task)));
		assertEquals(240, photo.getWidth());
		assertEquals(320, photo.getHeight());
	}

	@Test
	public void d_uploadShowsTheServersAnswerOrTheError() throws Exception {
		HttpServer server = UploadServer.start(0);
		// The proxy properties point the upload at the local server and stay set after it stops,
		// so the second upload below must fail.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			UploadTask task = captureDecodeUpload();
			press("Upload");
			assertEquals(TEXT, text(waitFor(Form.class, "INFO")).trim());
			// The answer has to appear on the upload task's own INFO form.
			assertTrue(current() == UploadTask.getInfoForm(task));
		} finally {
			server.stop(0);
		}
		captureDecodeUpload();
		press("Upload");
		String error = text(waitFor(Form.class, "INFO"));
		assertTrue(error, error.startsWith("Error - Exception:"));
	}

	@Test
	public void e_demoDecodesTheSample() throws Exception {
		viewfinder();
		press("Demo");
		waitFor(DemoForm.class, null);
		press("Decode");
		waitFor(PhotoFrame.class, null);
		press("Decode");
		Form info = waitFor(Form.class, "INFO");
		assertTrue(text(info), text(info).startsWith("Exception: "));
	}

	@Test
	public void f_helpAboutAndUpdatesShowTheirTexts() throws Exception {
		// Each screen must contain its text and return to the viewfinder through Back.
		String[][] screens = {{"Help", "take a sanpshot"}, {"About", "www.ExampleLab.example"}, {"Updates", "http://wap.GetJar.com"}};
		for (String[] screen : screens) {
			viewfinder();
			press(screen[0]);
			Form form = waitFor(Form.class, screen[0]);
			assertTrue(text(form), text(form).contains(screen[1]));
			press("Back");
			waitFor(CameraCanvas.class, null);
		}
	}

	@Test
	public void z_adLinkEndsTheMIDletWhenTheLicenceRefuses() throws Exception {
		viewfinder();
		press("About");
		waitFor(Form.class, "About");
		press("AdLink");
		// Reads MIDlet's private destroyed flag, which notifyDestroyed is expected to set.
		Field destroyed = MIDlet.class.getDeclaredField("destroyed");
		destroyed.setAccessible(true);
		assertTrue(destroyed.getBoolean(DMReader.midlet));
	}
}
