package p.alerts.client_api.util;

import java.util.ArrayList;

/**
 * The news bases an alert searches, given as a comma-separated list of names.
 */
public class PTNewsSubscription {

	protected ArrayList<String> bases = new ArrayList<String>();

	/**
	 * @throws IllegalArgumentException when the list is null or empty, or one of its names is empty.
	 */
	public PTNewsSubscription(String newsBases) {
		if (newsBases == null || newsBases.trim().isEmpty()) {
			throw new IllegalArgumentException("no news bases given");
		}
		for (String name : newsBases.split(",", -1)) {
			if (name.trim().isEmpty()) {
				throw new IllegalArgumentException("empty news base name in \"" + newsBases + "\"");
			}
			bases.add(name.trim());
		}
	}
}
