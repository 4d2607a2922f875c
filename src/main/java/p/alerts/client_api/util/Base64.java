package p.alerts.client_api.util;

/**
 * Base64 as the alerts' quote fields carry it.
 */
public class Base64 {

	public static java.util.Base64.Decoder getDecoder() {
		return java.util.Base64.getDecoder();
	}
}
