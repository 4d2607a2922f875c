/*
 * Receives the news fire history, newest first, or the reason the download failed.
 */
package p.alerts.client_api.interf;

import p.alerts.client_api.NewsFireAlert;

public interface IDownloadNewsFireAlertsHistoryCallBack {

	/**
	 * call back can throw exceptions.
	 */
	public void newsFireAlertsHistoryArrived(NewsFireAlert[] alerts);

	public void failedToDownload(String reason);
}
