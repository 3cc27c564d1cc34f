/*
 * Decodes a barcode from a DecodeForm's image off the UI thread, then replaces the waiting
 * animation with a result screen. Up to three decodes are tried, and the first non-negative status
 * wins: the scaled source image, a rescale of the original at twice the maximal dimension, and the
 * unscaled original. Animation and beep are then stopped, and the form's info form gets an
 * optional activation image, an elapsed-time title, and the result. The result is shown as plain
 * text with an upload command, or as a hyperlink. Any exception shows its text along with the
 * upload command.
 */
import java.util.Date;

import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.StringItem;

import app.symbol.decode.MatrixDecoder;

final class DecodeTask implements Runnable {
	private final DecodeForm form;

	DecodeTask (DecodeForm form) {
		this.form = form;
	}

	public final void run () {
		try {
			// Timing covers scaling, grayscale conversion and every decode attempt.
			Date start = new Date();

			// Scale the source image and decode its grayscale version
			DecodeForm.setSourceImage(form, DecodeForm.scaleImage(form, DecodeForm.getSourceImage(form)));
			// The decoder takes height before width, matching the grayscale array built from the
			// same image.
			byte[][] grayscale = DecodeForm.toGrayscale(form, DecodeForm.getSourceImage(form));
			MatrixDecoder decoder = new MatrixDecoder ();
			int status = decoder.decode (DecodeForm.getSourceImage(form).getHeight(), DecodeForm.getSourceImage(form).getWidth(), grayscale);
			String result;
			// A negative status is treated as failure and triggers the retries.
			if (status < 0) {
				// Retry with twice the maximal dimension, scaled from the original image
				DecodeForm.setMaxDimension(form, 2 * DecodeForm.getMaxDimension(form));
				// Scales from the original image, not the already scaled source, so the scaling
				// does not compound; for a maximal dimension of 160, the retry uses 320, and the
				// doubled value stays in the form.
				DecodeForm.setSourceImage(form, DecodeForm.scaleImage(form, DecodeForm.getImage(form)));
				byte[][] retryGrayscale = DecodeForm.toGrayscale(form, DecodeForm.getSourceImage(form));
				MatrixDecoder retryDecoder = new MatrixDecoder ();
				if (retryDecoder.decode (DecodeForm.getSourceImage(form).getHeight(), DecodeForm.getSourceImage(form).getWidth(), retryGrayscale) < 0) {
					// Last try with the unscaled original image
					byte[][] originalGrayscale = DecodeForm.toGrayscale(form, DecodeForm.getImage(form));
					MatrixDecoder originalDecoder = new MatrixDecoder ();
					// The final attempt uses the original image's own dimensions.
					if (originalDecoder.decode (DecodeForm.getImage(form).getHeight(), DecodeForm.getImage(form).getWidth(), originalGrayscale) < 0) {
						result = "Decoding Failed!";
					} else {
						// Each successful path decodes the decoder's bytes as UTF-8.
						result = new String (originalDecoder.getBytes(), "UTF-8");
					}
				} else {
					result = new String (retryDecoder.getBytes(), "UTF-8");
				}
			} else {
				result = new String (decoder.getBytes(), "UTF-8");
			}
			// Elapsed milliseconds; the title below divides by 1000.0, so 1530 ms shows as "1.53
			// sec".
			long time = new Date().getTime() - start.getTime();
			
			// Stop animation
			DecodeForm.getPrevious(form).animating = false;			

			// Stop BEEP sound
			DMReader.soundPlayer.stop();
			// The info form is cleared only after the animation and sound are stopped.
			DecodeForm.getInfoForm(form).deleteAll();
						
			if (DMReader.activationInfo != null) {
				ImageItem adLinkItem = new ImageItem(null, DMReader.activationInfo.image, Item.LAYOUT_CENTER, null, Item.HYPERLINK);
				adLinkItem.setItemCommandListener(DecodeForm.getListener(form));
				adLinkItem.setDefaultCommand(form.adLinkCommand);				
				DecodeForm.getInfoForm(form).append(adLinkItem);
			}
			
			// The info form's title shows the elapsed time.
			DecodeForm.getInfoForm(form).setTitle(time / 1000.0 + " sec");
			
			if (
				// case 1: get back a web address
			
				!result.toLowerCase().startsWith("http://") 
				
				// case 2: get back a telephone number
				
				&& !result.toLowerCase().startsWith("tel:") 
				
				// case 3: get back a video address
				
				&& !result.toLowerCase().startsWith("rtsp://")) {
					// For plain-text results, the upload command is added unless the form's data
					// is exactly 100 bytes long.
					if (DecodeForm.getData(form).length != 100) {
						DecodeForm.getInfoForm(form).addCommand(form.uploadCommand);
					}
					DecodeForm.getInfoForm(form).append(result);
				} else {
					// link results get a hyperlink
					
					StringItem siteItem = new StringItem(null, result, Item.HYPERLINK);
					siteItem.setItemCommandListener(DecodeForm.getListener(form));
					siteItem.setDefaultCommand(form.linkCommand);
					DecodeForm.getInfoForm(form).append(siteItem);
					// The info form is reused, so an upload command left from an earlier result is
					// removed here.
					DecodeForm.getInfoForm(form).removeCommand(form.uploadCommand);
				}
			DecodeForm.getDisplay(form).setCurrent(DecodeForm.getInfoForm(form));		
		} catch (Exception e) {
			// A failure while stopping the animation or the sound is ignored, so the error screen
			// below is still shown.
			try {
				// Stop animation
				DecodeForm.getPrevious(form).animating = false;
				// Stop BEEP sound
				DMReader.soundPlayer.stop();
			} catch (Exception ex) {}
			DecodeForm.getInfoForm(form).deleteAll();
			DecodeForm.getInfoForm(form).append("Exception: " + e.toString());
			// The upload command is always offered after an exception.
			DecodeForm.getInfoForm(form).addCommand(form.uploadCommand);
			DecodeForm.getDisplay(form).setCurrent(DecodeForm.getInfoForm(form));
		}

	}
}
