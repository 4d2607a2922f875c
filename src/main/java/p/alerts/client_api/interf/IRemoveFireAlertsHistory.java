/*
 * Reports whether removing fire history entries succeeded, or why not.
 */
package p.alerts.client_api.interf;

public interface IRemoveFireAlertsHistory {

	public void removalWasSuccessful();

	public void removalFailed(String reason);
}
