/*
 * Reports whether removing one news or quote alert succeeded.
 */
package p.alerts.client_api.interf;

public interface IRemoveAlertCallBack {

	public void removeAlertSuccessful();

	public void removeAlertFailed(String reason);
}
