import java.util.Calendar;
import java.util.Date;

final class LicenseManager {

	// Refuses once the decoder's built-in date, 26 October 2012, has passed
	static void check() {
		Calendar expiry = Calendar.getInstance();
		expiry.set(Calendar.YEAR, 2012);
		expiry.set(Calendar.MONTH, Calendar.OCTOBER);
		expiry.set(Calendar.DAY_OF_MONTH, 26);
		if (new Date().getTime() > expiry.getTime().getTime())
			throw new SecurityException("License expired");
	}
}
