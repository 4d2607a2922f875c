package p.alerts.client_api.interf;

public interface ICreateAlertCallBack {

	/**
	 * @param id the server's id of the new alert.
	 */
	public void alertCreationSuccessful(String id);

	public void alertCreationFailed(String reason);
}
