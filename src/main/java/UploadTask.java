/*
 * Offers to POST image bytes to a server URL built from an extension and an encoding flag, shown
 * in a read-only field. The constructor makes the form current at once. The Upload command checks
 * the URL prefix, starts an UploadRunnable thread and returns to the previous screen. The upload
 * method sends the bytes, reads the reply and shows it on infoForm, whose Ok also returns to the
 * previous screen. Static accessors expose infoForm and the data to other classes.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class UploadTask extends Form implements CommandListener {

	/**
	 * The screen restored by Back, by Ok, and as soon as an upload starts.
	 */
	private Displayable previous;
	private byte[] data;
	private TextField urlField;
	private Form infoForm;
	/**
	 * Package-visible; refreshed from the field when Upload is chosen, before the thread starts.
	 */
	String url;
	
	private Command backCommand = new Command("Back", Command.BACK, 1);
	private Command uploadCommand = new Command("Upload", Command.BACK, 2);
	private Command okCommand = new Command("Ok", Command.OK, 3);

	public UploadTask (byte[] data, String extension, Displayable previous, String encoding) {
		super("Upload Image To Server - ");
		this.previous = previous;
		this.data = data;
		// upload image to the server for decoding
		url = "http://www.examplelab.example/DataMatrix/handleUploadImagePost.php?ext=" + extension + "&d=" + encoding;
		// Field length is capped at 80 characters and the field is uneditable, so it always shows
		// the built URL.
		urlField = new TextField ("Upoad image to: ", url, 80, TextField.URL | TextField.UNEDITABLE);
		
		infoForm = new Form ("INFO");
		infoForm.addCommand (okCommand);
		infoForm.setCommandListener (this);
		
		addCommand (backCommand);
		addCommand (uploadCommand);
		
		// The CLDC notice is appended only when the encoding argument is "Y".
		if (encoding == "Y") append (new StringItem("Sorry:", "Your mobile phone doesn't support CLDC1.1, upload image to server to decode, ok? Or download the version for CLDC1.0."));
		append (urlField);

		setCommandListener (this);
		
		// The form shows itself, so constructing it is enough to display it.
		DMReader.display.setCurrent (this);
	}

	// Event handlers

	
	public final void commandAction (Command c, Displayable d) {
		// UPLOAD, OK and BACK commands
		
		// UPLOAD	
		if (c == uploadCommand) {
			// The uneditable field yields the URL set in the constructor.
			url = urlField.getString ();
			// The prefix is checked case-insensitively; any other prefix shows a hint instead of
			// uploading.
			if (url.toLowerCase().startsWith ("http://")) {
				(new Thread (new UploadRunnable (this))).start ();	
				// Returns at once; when upload finishes, it replaces this screen with infoForm.
				DMReader.display.setCurrent (previous);
			} else {
				infoForm.deleteAll ();
				infoForm.append ("Missing http:// ?");
				DMReader.display.setCurrent (infoForm);
			}
		
			return;
		}
		
		// BACK command		
		if (c == backCommand) {
			DMReader.display.setCurrent (previous);
			return;
		}
		
		// OK command from InfoForm, get back whereever
		
		if (c == okCommand) {
			DMReader.display.setCurrent (previous);
			return;	
		}
					
	}
	
	
	// uploading
		
	public final void upload (byte[] data, String url) {
		// Declared outside the try so the stream reads below can use them.
		HttpConnection http = null;
		OutputStream os = null;
		DataInputStream dis = null;
		StringBuffer sb = null;
		try {
			// Connect to server
			http = (HttpConnection) Connector.open (url, Connector.READ_WRITE);
			
			// Set the request method and headers
			http.setRequestMethod (HttpConnection.POST);
			
			// Set the HTTP request headers
			http.setRequestProperty ("User-Agent", "Profile/MIDP-2.0 Configuration/CLDC-1.0");
			http.setRequestProperty ("Content-Type", "image/png");
			// The length equals the byte count, so a 12345-byte image sends "12345".
			http.setRequestProperty ("Content-Length", String.valueOf (data.length));

			// Getting the output stream may flush the headers 
			os = http.openOutputStream();
			// The whole image goes out in one write before the response code is read.
			os.write (data);
			
			// HTTP response
			int rc = http.getResponseCode();
			// Only 200 or 100 continue; any other code is thrown as an IOException and reported by
			// the catch below.
			if (rc != HttpConnection.HTTP_OK && rc != 100) { // 100: HTTP Continue
				throw new IOException("HTTP response code: " + rc);
			}
		
			dis = http.openDataInputStream ();
			sb = new StringBuffer ();
			int ch;
			// Reads one byte at a time and maps each to a char by its low 8 bits, so multi-byte
			// UTF-8 replies show as separate characters.
			while ((ch = dis.read ()) != -1)
			sb.append ((char)(ch & 0xFF));
			infoForm.deleteAll ();
			infoForm.append (sb.toString ());
			DMReader.display.setCurrent (infoForm);

			// The connection is closed only after a successful read.
			http.close ();
			
		} catch (IOException e) {
				// Only IOException is caught here; other exceptions propagate to the calling
				// thread.
				infoForm.deleteAll ();
				infoForm.append ("Error - Exception:\n" + e.toString ());
				DMReader.display.setCurrent (infoForm);
		}
	}

	static Form getInfoForm (UploadTask task) {
		// Lets other classes reach the info form.
		return task.infoForm;
	}

	static byte[] getData (UploadTask task) {
		// Lets other classes read the bytes given to the constructor.
		return task.data;
	}
		
}
