package p.alerts.client_api.util;

/**
 * Turns bytes into a request field that holds neither tab nor carriage return.
 */
public class TextUtil {

	private static final char[] HEX = "0123456789ABCDEF".toCharArray();

	/**
	 * @return two hex digits a byte, upper case.
	 */
	public static String encodeBytesToString(byte[] bm) {
		char[] out = new char[bm.length * 2];
		for (int i = 0; i < bm.length; i++) {
			out[2 * i] = HEX[(bm[i] >> 4) & 0x0F];
			out[2 * i + 1] = HEX[bm[i] & 0x0F];
		}
		return new String(out);
	}
}
