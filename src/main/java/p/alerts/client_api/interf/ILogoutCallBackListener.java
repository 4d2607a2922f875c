/*
 * Reports whether a logout succeeded, or why it failed.
 */
package p.alerts.client_api.interf;

public interface ILogoutCallBackListener {

	public void logoutSuccessful();

	public void logoutFailed(String reason);
}
