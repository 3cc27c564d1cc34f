/*
 * Shows a camera viewfinder and turns a keypress or menu choice into a captured photo. The
 * constructor opens a capture player, trying image capture and then video capture, starts it, and
 * binds its video control to this canvas. The fire key or the Capture command first shows a wait
 * message. A new thread then runs the static capture method, which takes a snapshot, stops the
 * player and hands the bytes, the image and the player to a new PhotoFrame shown as the current
 * screen. Other commands build Updates, About and Help forms or open links through the platform.
 * Link commands end the MIDlet. A shared info form reports errors, and its Ok command returns to
 * the viewfinder.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

public final class CameraCanvas extends Canvas implements CommandListener, ItemCommandListener {
	/**
	 * Created once by the constructor; capture stops it and passes it on to the PhotoFrame.
	 */
	private Player player;
	/**
	 * Stays null when the player offers no VideoControl; capture then fails on both attempts and
	 * shows the error form.
	 */
	private VideoControl videoControl;
	private PhotoFrame photoFrame;
	/**
	 * Reused for wait messages, errors and the log dump; each use clears it with deleteAll before
	 * appending.
	 */
	private Form infoForm;
	private Image snapshotImage;
	/**
	 * Copied from SettingForm.selectedEncoding at the start of every capture, so a changed setting
	 * applies to the next snapshot.
	 */
	private String encodingRule;
	/**
	 * Collects every log line for the lifetime of this canvas; the pound key shows the whole
	 * buffer.
	 */
	private StringBuffer logBuffer = new StringBuffer ();
	
	/**
	 * Added only to the About and Help forms, and only when DMReader.activationInfo is non-null.
	 */
	private Command adLinkCommand = new Command ("AdLink", Command.ITEM, 1);	
	private Command captureCommand = new Command ("Capture", Command.ITEM, 1);
	private Command settingCommand = new Command ("Setting", Command.SCREEN, 2);
	private Command updatesCommand = new Command ("Updates", Command.SCREEN, 2);
	private Command demoCommand = new Command("Demo", Command.SCREEN, 2);
	private Command helpCommand = new Command("Help", Command.SCREEN, 2);
	private Command aboutCommand = new Command ("About", Command.SCREEN, 2);
	private Command backCommand= new Command ("Back", Command.BACK, 1);
	/**
	 * Default command of the hyperlink items, so selecting one reaches commandAction(Command,
	 * Item).
	 */
	private Command linkCommand =  new Command ("Link", Command.ITEM, 2);
	private Command okCommand = new Command("Ok", Command.OK, 1);

	public CameraCanvas() {	
		infoForm = new Form("INFO");
		infoForm.addCommand(okCommand);
		infoForm.setCommandListener(this);

		addCommand(captureCommand);
		addCommand(settingCommand);
		addCommand(updatesCommand);
		addCommand(demoCommand);
		addCommand(helpCommand);
		addCommand(aboutCommand);
		setCommandListener(this);	
		

		// Any failure while creating, realizing or starting the player leaves the canvas unused
		// and shows the error on infoForm instead.
		try {
			// Create a player for capturing images, falling back to video capture
			try {
				// If the image locator throws, video capture is tried; an exception from that
				// second call reaches the outer catch blocks.
				player = Manager.createPlayer("capture://image");
			} catch (Exception ex) {
				player = Manager.createPlayer("capture://video");
			}			
			// The player must be realized before getControl can return the VideoControl, and
			// starting it makes the viewfinder live.
			player.realize();
			player.start();

			// Get the video control for the viewfinder		
			videoControl = (VideoControl)player.getControl ("VideoControl");			
			if (videoControl != null) {
				// Direct video draws onto this canvas; this call must come before the full-screen
				// or location calls below.
				videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, this);

				try {
					// Using full screen video viewfinder
					videoControl.setDisplayFullScreen(true);
				} catch (Exception e) {
					// Using a centered viewfinder
					videoControl.setDisplayLocation ((getWidth () - videoControl.getDisplayWidth ()) / 2, (getHeight () - videoControl.getDisplayHeight ()) / 2);
				}
				// Direct video stays hidden until made visible, so without this call the canvas
				// would show only its white background.
				videoControl.setVisible (true);

				// These sizes go only into the log buffer, where the pound key can display them.
				log ("screen: " + getWidth () + "x" + getHeight());
				log ("source: " + videoControl.getSourceWidth () + "x" + videoControl.getSourceHeight());
				log ("display:" + videoControl.getDisplayWidth () + "x" + videoControl.getDisplayHeight());				
			}
            	
		} catch (MediaException me) {
			infoForm.deleteAll();
			log("Error - MediaException:\n" + me.toString());
			infoForm.append("Error - MediaException:\n" + me.toString());
			DMReader.display.setCurrent(infoForm);
		} catch (Exception e) {
			infoForm.deleteAll();
			log("Error - Exception:\n" + e.toString());
			infoForm.append("Error - Exception:\n" + e.toString());
			DMReader.display.setCurrent(infoForm);
		}
	}
	

	//Event handlers

	
	public final void keyPressed(int keyCode) {
		// The game action is only logged; both branches below test the raw key code.
		int gameKeyCode=this.getGameAction(keyCode);
		log("keyPressed: " + keyCode + " -> " + gameKeyCode);
		
		// -5 is the fire key on many devices
		if (keyCode == -5) {
			// The wait form is shown before the thread starts, so the event thread returns at once
			// while the blocking snapshot runs elsewhere.
			infoForm.deleteAll();
			infoForm.append("Capturing, please wait... \n");
			DMReader.display.setCurrent(infoForm);
			(new Thread(new SnapshotRunnable(this))).start();
		}
		else if (keyCode == Canvas.KEY_POUND) {
			// Dumps every logged line, including the capture dimensions and any snapshot
			// exceptions.
			infoForm.deleteAll ();
			infoForm.append(logBuffer.toString());
			DMReader.display.setCurrent(infoForm);
		}
	}

	
	/**
	 * Commands are matched by identity; each branch returns after handling its command.
	 */
	public final void commandAction(Command c, Displayable s) {
		if (c == captureCommand) {				
			infoForm.deleteAll();
			infoForm.append("Capturing, please wait... \n");
			DMReader.display.setCurrent(infoForm);
			(new Thread(new CaptureRunnable(this))).start();
			return;
		}
		
		// Back from the Updates, About and Help forms and Ok from infoForm all return to the live
		// viewfinder.
		if (c == backCommand || c == okCommand) {
			DMReader.display.setCurrent(this);	
			return;				
		}


		if (c == settingCommand) {
			// Constructing the form with this canvas is the whole action; nothing else is done
			// here.
			new SettingForm(this);
			return;
		}

		if (c == updatesCommand) {
			Form updatesForm = new Form("Updates");
		
			StringItem siteItem = new StringItem(null, "http://wap.GetJar.com", Item.HYPERLINK);
			siteItem.setItemCommandListener(this);
			// Selecting the link fires linkCommand on this listener, which opens the text as a URL
			// and exits.
			siteItem.setDefaultCommand(linkCommand);
			updatesForm.append(siteItem);
			
			updatesForm.append("To updates: Click the above link -> Quick Download -> enter Quick Download Code 16992 -> Download to mobile");

			updatesForm.addCommand(backCommand);
			updatesForm.setCommandListener(this);
			DMReader.display.setCurrent(updatesForm);
			return;
		}

		if (c == demoCommand) {
			new DemoForm(this);
			return;
		}
			
		if (c == aboutCommand) {
			// Stays null if the logo cannot be loaded, and the ImageItem below is then added with
			// no image.
			Image image = null;
			try {
				image = Image.createImage ("/logo.png");
			} catch (Exception e) {}				

			Form aboutForm = new Form("About");
			aboutForm.append(new ImageItem(null, image, Item.LAYOUT_CENTER, null));
			StringItem titleItem = new StringItem(null, "DMReader");
			titleItem.setLayout(Item.LAYOUT_CENTER);			
			aboutForm.append(titleItem);

			aboutForm.append(new StringItem (null, "Version 1.1"));
			aboutForm.append(new StringItem (null, "Nov 15, 2009\n"));

			StringItem siteItem = new StringItem(null, "www.ExampleLab.example", Item.HYPERLINK);
			siteItem.setItemCommandListener(this);
			siteItem.setDefaultCommand(linkCommand);
			aboutForm.append(siteItem);
			
			// The activation image and its command appear only when activation info exists.
			if (DMReader.activationInfo != null) {
				aboutForm.append(DMReader.activationInfo.image);
				aboutForm.addCommand(adLinkCommand);				
			}
			aboutForm.addCommand(backCommand);
			aboutForm.setCommandListener(this);
			DMReader.display.setCurrent(aboutForm);
			return;
		}	

	
		if (c == helpCommand) {
			Form helpForm = new Form("Help");
			if (DMReader.activationInfo != null) {
				helpForm.append(DMReader.activationInfo.image);
				helpForm.addCommand(adLinkCommand);				
			}
			helpForm.append("Fill the bar code into your camera viewfinder and take a sanpshot. The bar code size should be at least 2 cm. And for optimum results please make sure the bar code is shown as big as the viewfinder size, while the picture is still clear and focused.");
			helpForm.addCommand(backCommand);
			helpForm.setCommandListener(this);
			DMReader.display.setCurrent(helpForm);
			return;
		}				
			
		if (c == adLinkCommand) {	
			try {
				// If the check throws, the platform request is skipped, but the MIDlet still exits
				// below.
				LicenseManager.check();
				DMReader.midlet.platformRequest(DMReader.activationInfo.url);				
			} catch (Exception e) {}
			// Runs whether or not the request succeeded, so choosing AdLink always ends the
			// MIDlet.
			DMReader.midlet.notifyDestroyed();
			return;
		}	
	}
	
	public final void commandAction(Command c, Item item) {
		// LINK command on StringItem
		
		StringItem stringItem= ((StringItem) item);
		// The item's text is the URL, except for the home-site item, whose text is replaced below.
		String url = stringItem.getText();
		
		// The home site item opens the site's WML page
		if (url.indexOf("ExampleLab") != -1) url = "http://www.examplelab.example/examplelab.wml";
		
		// Logs the resolved URL before it is opened.
		log (url);
		
		// Open the URL in WAP browser
		if (c == linkCommand) {
			try {
				DMReader.midlet.platformRequest(url);
			} catch (Exception e) { }
			// Runs even if platformRequest threw, so choosing a link always ends the MIDlet.
			DMReader.display = null;
			DMReader.midlet.notifyDestroyed();
		}
	}

	private void log(String string) {
		logBuffer.append(string + "\n");
	}	

	public final void paint(Graphics g) {
		// Only clears the canvas to white; the viewfinder image is drawn by the video control, not
		// by paint.
		g.setColor(0xffffff);
		g.fillRect(0, 0, getWidth(), getHeight());
	}
	
	
	/**
	 * Called on a worker thread by SnapshotRunnable or CaptureRunnable. With encoding "default",
	 * getSnapshot(null) asks for the platform format; any other setting first requests a JPEG at
	 * 240x320. If that throws, the setting string itself is passed to getSnapshot as the format.
	 * If both attempts fail, the error form shows the first exception, not the second.
	 */
	static void capture (CameraCanvas cc) {
	
		// read user's encoding choice from global setting form
			
		cc.encodingRule = SettingForm.selectedEncoding;
		// Records which rule was read, so the pound-key log shows the setting used for this
		// capture.
		cc.log("encodingRule: " + cc.encodingRule);

		try {
			byte[] snapshot;	
			
			// whether user chose default encoding rule
			
			if (cc.encodingRule == "default")
				snapshot = cc.videoControl.getSnapshot(null);
			else 
				snapshot = cc.videoControl.getSnapshot("encoding=jpeg&width=240&height=320");
					
			// encode snapshot rawdata to jpeg Image
				
			cc.snapshotImage = Image.createImage(snapshot, 0, snapshot.length);
			// drop local player immediately
			cc.player.stop();
				
			// build local PhotoFrame with option combo, data, cc, player	
			
			cc.photoFrame = new PhotoFrame(0x2, snapshot, cc, cc.player);
			// The decoded image is shown with a null second argument, and the frame then becomes
			// the current screen.
			cc.photoFrame.showImage(cc.snapshotImage, null);
			// Replaces the wait form only on success; the catch paths below leave it up until they
			// set their own screen.
			DMReader.display.setCurrent(cc.photoFrame);
			
			// Snapshot succeeded
		} catch (Exception e) {
					
			// The first failure is logged before the fallback attempt, so both appear in the log
			// when both fail.
			cc.log(e.toString());
			
			try {				
				// try the alternative capture method
						
				byte[] snapshot = cc.videoControl.getSnapshot(cc.encodingRule);				
				// Same steps as the first attempt; only the snapshot format string differs.
				cc.snapshotImage = Image.createImage(snapshot, 0, snapshot.length);
				
				// drop local player immediately
				cc.player.stop();
				
				// build local PhotoFrame with option combo, data, cc, player	
			
				cc.photoFrame = new PhotoFrame(0x2, snapshot, cc, cc.player);
				cc.photoFrame.showImage(cc.snapshotImage, null);
				DMReader.display.setCurrent(cc.photoFrame);
									
			
			} catch (Exception ex) {
				// Reports e, the first attempt's exception; ex from this attempt is not shown.
				cc.infoForm.deleteAll();
				cc.infoForm.append("Error - Exception:\n" + e.toString());
				DMReader.display.setCurrent(cc.infoForm);
			}
					
		} 
	}

	
}
