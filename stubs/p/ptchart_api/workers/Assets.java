/*
 * Stand-in for the outside chart library's Assets: a small working replacement, written for this
 * project, holding just what the alerts client calls.
 */
package p.ptchart_api.workers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.GZIPInputStream;

public class Assets {

	/**
	 * @return the text lines of a gzip stream.
	 */
	public static ArrayList<String> dcmprsS(InputStream in) throws IOException {
		ArrayList<String> lines = new ArrayList<String>();
		try (BufferedReader br = new BufferedReader(new InputStreamReader(new GZIPInputStream(in), StandardCharsets.US_ASCII))) {
			String line;
			while ((line = br.readLine()) != null) {
				lines.add(line);
			}
		}
		return lines;
	}
}
