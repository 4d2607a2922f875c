package p.alerts.client_api.util;

import java.io.ByteArrayOutputStream;

/**
 * A binary answer travels shielded, since a carriage return ends the answer: the server writes a
 * backslash as two backslashes and a carriage return as a backslash followed by 'r'.
 */
public class FormatFactory {

	public static final byte SHIELD = '\\';

	/**
	 * Undoes the shielding. A backslash before any other byte, or at the end, is kept as it is.
	 */
	public static byte[] unShieldData(byte[] bm) {
		ByteArrayOutputStream out = new ByteArrayOutputStream(bm.length);
		for (int i = 0; i < bm.length; i++) {
			if (bm[i] == SHIELD && i + 1 < bm.length && (bm[i + 1] == SHIELD || bm[i + 1] == 'r')) {
				i++;
				out.write(bm[i] == 'r' ? '\r' : SHIELD);
			} else {
				out.write(bm[i]);
			}
		}
		return out.toByteArray();
	}
}
