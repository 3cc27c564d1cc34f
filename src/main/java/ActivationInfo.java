/*
 * Pairs a URL opened on request with an image shown in forms.
 */
import javax.microedition.lcdui.Image;

public final class ActivationInfo {
	
	public String url;
	public Image image;
	
	
	public ActivationInfo (String url, Image image) {
		this.url = url;
		this.image = image;
	}
	
	
}
