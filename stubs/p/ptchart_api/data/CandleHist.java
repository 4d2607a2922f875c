/*
 * Stand-in for the outside chart library's CandleHist: a small working replacement, written for
 * this project, holding just what the alerts client calls.
 */
package p.ptchart_api.data;

import java.util.ArrayList;

/**
 * One candle, from a line of seven comma-separated fields: date,time,open,high,low,close,volume.
 */
public class CandleHist {

	protected final String[] fields;

	public CandleHist(String line) {
		fields = line.trim().split(",", -1);
		if (fields.length != 7) {
			throw new IllegalArgumentException("a candle has 7 fields: " + line);
		}
		for (int i = 2; i < 7; i++) {
			Double.parseDouble(fields[i]);
		}
	}

	public static CandleHist[] factory(String[] lines) {
		CandleHist[] out = new CandleHist[lines.length];
		for (int i = 0; i < lines.length; i++) {
			out[i] = new CandleHist(lines[i]);
		}
		return out;
	}

	/**
	 * Blank lines are passed over.
	 */
	public static ArrayList<CandleHist> factory(ArrayList<String> lines) {
		ArrayList<CandleHist> out = new ArrayList<CandleHist>();
		for (String line : lines) {
			if (!line.trim().isEmpty()) out.add(new CandleHist(line));
		}
		return out;
	}

	@Override
	public String toString() {
		return String.join(",", fields);
	}
}
