/*
 * Receives either the downloaded quote fire-alert history or a text reason why downloading failed.
 */
package p.alerts.client_api.interf;

import p.alerts.client_api.QuotesFireAlert;

public interface IDownloadQuotesFireAlertsHistoryCallBack {

	/**
	 * call back can throw exceptions.
	 */
	public void quotesFireAlertsHistoryArrived(QuotesFireAlert[] alerts);

	public void failedToDownload(String reason);
}
