/*
 * Lets the user choose sound on or off and a snapshot encoding, both kept in static fields that
 * outlive the form. The constructor fills the two choice groups from those fields and from the
 * camera's video.snapshot.encodings property, then shows itself. Ok writes the selections back;
 * both commands return to the camera canvas, so Back drops any change.
 */
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class SettingForm extends Form implements CommandListener {
	static boolean soundOn = true;
	// "default", or one of the camera's video.snapshot.encodings
	static String selectedEncoding = "default";

	private CameraCanvas cameraCanvas;
	private ChoiceGroup soundGroup = new ChoiceGroup("Sound", Choice.EXCLUSIVE, new String[] {"On", "Off"}, null);
	private ChoiceGroup encodingGroup = new ChoiceGroup("Snapshot encoding", Choice.EXCLUSIVE);

	private Command okCommand = new Command("Ok", Command.OK, 1);
	private Command backCommand = new Command("Back", Command.BACK, 1);

	SettingForm(CameraCanvas cameraCanvas) {
		super("Setting");
		this.cameraCanvas = cameraCanvas;

		soundGroup.setSelectedIndex(soundOn ? 0 : 1, true);

		// The encodings the camera offers, space-separated
		encodingGroup.append("default", null);
		String encodings = System.getProperty("video.snapshot.encodings");
		// Splits on single spaces, and end > start skips the empty pieces left by doubled or
		// leading spaces: "png  jpeg" gives png and jpeg. A null property leaves default as the
		// only choice.
		for (int start = 0; encodings != null && start < encodings.length();) {
			int end = encodings.indexOf(' ', start);
			if (end < 0) end = encodings.length();
			if (end > start) encodingGroup.append(encodings.substring(start, end), null);
			start = end + 1;
		}
		// When the saved encoding isn't listed, no index is set here and the exclusive group keeps
		// its first entry, default, selected.
		for (int i = 0; i < encodingGroup.size(); i++)
			if (encodingGroup.getString(i).equals(selectedEncoding)) encodingGroup.setSelectedIndex(i, true);

		append(soundGroup);
		append(encodingGroup);
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener(this);

		DMReader.display.setCurrent(this);
	}

	public final void commandAction(Command c, Displayable d) {
		if (c == okCommand) {
			// Index 0 is On, in the order the strings were given to soundGroup.
			soundOn = soundGroup.getSelectedIndex() == 0;
			int i = encodingGroup.getSelectedIndex();
			// CameraCanvas compares with the literal
			selectedEncoding = i == 0 ? "default" : encodingGroup.getString(i);
		}
		DMReader.display.setCurrent(cameraCanvas);
	}
}
