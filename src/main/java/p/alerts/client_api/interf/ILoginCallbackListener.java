/*
 * Reports whether a login succeeded, or why it failed.
 */
package p.alerts.client_api.interf;

public interface ILoginCallbackListener {

	public void loginSuccessful();

	public void loginOperationFailed(String reason);
}
