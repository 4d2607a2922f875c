package p.alerts.client_api.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String parameters kept in the order they were set, written and read as key=value lines.
 */
public class ConfigData {

	protected LinkedHashMap<String, String> parameters = new LinkedHashMap<String, String>();

	public ConfigData() {
	}

	/**
	 * Reads key=value lines up to the end of the reader. The key ends at the first '=', and a line
	 * without one is skipped.
	 */
	public ConfigData(BufferedReader br) throws IOException {
		String line;
		while ((line = br.readLine()) != null) {
			int pos = line.indexOf('=');
			if (pos > 0) {
				parameters.put(line.substring(0, pos), line.substring(pos + 1));
			}
		}
	}

	/**
	 * A null value removes the parameter.
	 */
	public void setParameter(String key, String value) {
		if (value == null) {
			parameters.remove(key);
		} else {
			parameters.put(key, value);
		}
	}

	/**
	 * @return the value, or null when the parameter is missing.
	 */
	public String getParameter(String key) {
		return parameters.get(key);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : parameters.entrySet()) {
			sb.append(e.getKey()).append('=').append(e.getValue()).append('\n');
		}
		return sb.toString();
	}
}
