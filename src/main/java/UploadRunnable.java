/*
 * Runs an UploadTask's upload on whatever thread runs it, and shows any exception thrown as an
 * error message on the task's info form.
 */
import javax.microedition.lcdui.Form;

final class UploadRunnable implements Runnable {
	private final UploadTask task;

	UploadRunnable(UploadTask task) {
		this.task = task;
	}

	public final void run() {
		try {
			task.upload(UploadTask.getData(task), task.url);
		} catch (Exception e) {
			// what upload() leaves uncaught shows as its IOException does
			Form infoForm = UploadTask.getInfoForm(task);
			infoForm.deleteAll();
			infoForm.append("Error - Exception:\n" + e.toString());
			DMReader.display.setCurrent(infoForm);
		}
	}
}
