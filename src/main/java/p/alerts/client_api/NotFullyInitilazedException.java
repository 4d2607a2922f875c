package p.alerts.client_api;

/**
 * Thrown by checkForCorrectInitialization when an alert misses a required parameter or holds a
 * badly configured one.
 */
public class NotFullyInitilazedException extends Exception {

	private static final long serialVersionUID = 1L;

	public NotFullyInitilazedException(String message) {
		super(message);
	}
}
