package p.alerts.client_api.interf;

import p.alerts.client_api.NewsAlert;

public interface IDownloadNewsAlertsCallBack {

	/**
	 * call back can throw exceptions.
	 */
	public void alertsDownloaded(NewsAlert[] alerts);

	public void alertsDownloadFailed(String reason);
}
