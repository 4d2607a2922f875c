package p.alerts.client_api.interf;

import p.alerts.client_api.NewsFireAlert;
import p.alerts.client_api.QuotesFireAlert;

public interface IAlertEventsCallBack {

	/**
	 * call back can throw exceptions.
	 */
	public void newsAlertFired(NewsFireAlert alert);

	/**
	 * call back can throw exceptions.
	 */
	public void quotesAlertFired(QuotesFireAlert alert);
}
