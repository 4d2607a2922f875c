/*
 * Test listener that implements every callback interface the library offers and turns each
 * callback into one queued entry, so a test takes results in arrival order. Success queues "ok" or
 * the delivered value, failure "failed: " plus the reason, and a send status becomes its name, a
 * space and its text. next waits up to ten seconds and fails the test if nothing comes, so a lost
 * callback cannot hang a run.
 */
package p.alerts.client_api;

import static org.junit.Assert.assertNotNull;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import p.alerts.client_api.extension.IExtensionOperation;
import p.alerts.client_api.interf.*;

/**
 * Records every callback it gets, in order: "ok", a value (id, alert array, fired alert), a send
 * status with its text, or "failed: " and the reason.
 */
@SuppressWarnings("rawtypes")
public class Calls implements IUserRegistrationCallBackListener, IUserRegConformationCallBack, ILoginCallbackListener,
		ILogoutCallBackListener, ISMSCallBackListener, IEMailCallBackListener, ICreateAlertCallBack, IRemoveAlertCallBack,
		IRemoveFireAlertsHistory, IDownloadNewsAlertsCallBack, IDownloadQuotesAlertsCallBack,
		IDownloadNewsFireAlertsHistoryCallBack, IDownloadQuotesFireAlertsHistoryCallBack, IAlertEventsCallBack,
		IExtensionOperation {

	/**
	 * A blocking queue lets callbacks arrive on another thread while the test waits on its own.
	 */
	private final LinkedBlockingQueue<Object> results = new LinkedBlockingQueue<>();

	public Object next() throws InterruptedException {
		// poll returns null after ten seconds, which the assertion turns into a failure.
		Object o = results.poll(10, TimeUnit.SECONDS);
		assertNotNull("no callback came", o);
		return o;
	}

	private void ok(Object o) { results.add(o); }
	private void failed(String reason) { results.add("failed: " + reason); }

	public void registrationSuccessful() { ok("ok"); }
	public void registrationFailed(String reason) { failed(reason); }
	public void confirmationSuccessful() { ok("ok"); }
	public void confirmationFailed(String reason) { failed(reason); }
	public void loginSuccessful() { ok("ok"); }
	public void loginOperationFailed(String reason) { failed(reason); }
	public void logoutSuccessful() { ok("ok"); }
	public void logoutFailed(String reason) { failed(reason); }
	/**
	 * For example, status SENDED with text Server indicates... is queued as SENDED Server
	 * indicates....
	 */
	public void statusChange(AlertsSMSandMailAPI.SEND_STATUS status, String text) { ok(status + " " + text); }
	public void alertCreationSuccessful(String id) { ok(id); }
	public void alertCreationFailed(String reason) { failed(reason); }
	public void removeAlertSuccessful() { ok("ok"); }
	public void removeAlertFailed(String reason) { failed(reason); }
	public void removalWasSuccessful() { ok("ok"); }
	public void removalFailed(String reason) { failed(reason); }
	/**
	 * The two overloads differ by array type, so either download queues its own array.
	 */
	public void alertsDownloaded(NewsAlert[] alerts) { ok(alerts); }
	public void alertsDownloaded(QuoteAlert[] alerts) { ok(alerts); }
	public void alertsDownloadFailed(String reason) { failed(reason); }
	public void newsFireAlertsHistoryArrived(NewsFireAlert[] alerts) { ok(alerts); }
	public void quotesFireAlertsHistoryArrived(QuotesFireAlert[] alerts) { ok(alerts); }
	public void failedToDownload(String reason) { failed(reason); }
	public void newsAlertFired(NewsFireAlert alert) { ok(alert); }
	public void quotesAlertFired(QuotesFireAlert alert) { ok(alert); }
	/**
	 * Extension operations queue their result array, which the tests read as Object[].
	 */
	public void operationSucceed(Object[] result) { ok(result); }
	public void operationFailed(String reason) { failed(reason); }
}
