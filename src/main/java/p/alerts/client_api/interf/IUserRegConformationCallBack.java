/*
 * Reports whether confirming a registration succeeded, or why it failed.
 */
package p.alerts.client_api.interf;

public interface IUserRegConformationCallBack {

	public void confirmationSuccessful();

	public void confirmationFailed(String reason);
}
