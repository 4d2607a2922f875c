/*
 * Receives the downloaded active quote alerts, or the reason the download failed.
 */
package p.alerts.client_api.interf;

import p.alerts.client_api.QuoteAlert;

public interface IDownloadQuotesAlertsCallBack {

	/**
	 * call back can throw exceptions.
	 */
	public void alertsDownloaded(QuoteAlert[] alerts);

	public void alertsDownloadFailed(String reason);
}
