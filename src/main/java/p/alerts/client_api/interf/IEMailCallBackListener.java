package p.alerts.client_api.interf;

import p.alerts.client_api.AlertsSMSandMailAPI;

/**
 * Receives each send status together with a readable explanation text.
 */
public interface IEMailCallBackListener {

	/**
	 * call back can throw exceptions.
	 */
	public void statusChange(AlertsSMSandMailAPI.SEND_STATUS status, String text);
}
