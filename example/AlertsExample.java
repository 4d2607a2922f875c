/*
 * Drives the alerts API step by step and turns its asynchronous callbacks into one blocking
 * sequence. Each API call gets an anonymous callback whose two methods push a short result string
 * through done onto a shared queue. The main thread then calls await, which blocks until that
 * result arrives, prints it and stops the process on a failure. Because every call is followed by
 * its await, no step starts before the one before it has answered, and each later step needs the
 * one before it to have succeeded.
 */
import java.awt.Color;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.concurrent.LinkedBlockingQueue;

import p.alerts.client_api.AlertsSMSandMailAPI;
import p.alerts.client_api.NewsAlert;
import p.alerts.client_api.QuoteAlert;
import p.alerts.client_api.interf.ICreateAlertCallBack;
import p.alerts.client_api.interf.IDownloadNewsAlertsCallBack;
import p.alerts.client_api.interf.IDownloadQuotesAlertsCallBack;
import p.alerts.client_api.interf.ILoginCallbackListener;
import p.alerts.client_api.interf.ILogoutCallBackListener;
import p.alerts.client_api.interf.IUserRegConformationCallBack;
import p.alerts.client_api.interf.IUserRegistrationCallBackListener;
import prime_tass.connect.client_api.SimpleConnection;

/**
 * Registers a user, confirms it with the two codes the server sent, logs in, creates a news alert
 * and a quote alert, lists both and logs out. Each step waits for its callback.
 * Run: java -cp target/classes example/AlertsExample.java host port name password phone email
 */
public class AlertsExample {

	/**
	 * Carries one result per step from whichever thread runs a callback to main, which blocks in
	 * take until a result is there.
	 */
	static final LinkedBlockingQueue<String> results = new LinkedBlockingQueue<>();

	static void done(String result) {
		results.add(result);
	}

	static void await(String step) throws InterruptedException {
		String result = results.take();
		System.out.println(step + ": " + result);
		// Any result that begins with "failed" ends the process with status 1, so no later step
		// runs after a failed one.
		if (result.startsWith("failed")) System.exit(1);
	}

	public static void main(String[] args) throws Exception {
		// Arguments are positional: host, port, name, password, phone, email. With fewer than six,
		// this line throws ArrayIndexOutOfBoundsException before anything is sent.
		String name = args[2], password = args[3], phone = args[4], email = args[5];
		AlertsSMSandMailAPI api = new AlertsSMSandMailAPI();
		// Hands the API's network interface to a connection for the given host and port. The
		// connection stays open until the close after logout.
		SimpleConnection connection = new SimpleConnection(args[0], Integer.parseInt(args[1]), api.getNetworkInterface());

		api.registerUser(name, password, phone, email, new IUserRegistrationCallBackListener() {
			public void registrationSuccessful() { done("ok"); }
			public void registrationFailed(String reason) { done("failed: " + reason); }
		});
		await("register");

		BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
		System.out.print("email code: ");
		// These are the two codes the server sent by email and by SMS after registration.
		// Surrounding spaces are trimmed before the codes are sent.
		String emailCode = console.readLine().trim();
		System.out.print("SMS code: ");
		String smsCode = console.readLine().trim();
		api.performConfirmUserRegistration(name, emailCode, smsCode, new IUserRegConformationCallBack() {
			public void confirmationSuccessful() { done("ok"); }
			public void confirmationFailed(String reason) { done("failed: " + reason); }
		});
		await("confirm");

		api.login(name, password, new ILoginCallbackListener() {
			public void loginSuccessful() { done("ok"); }
			public void loginOperationFailed(String reason) { done("failed: " + reason); }
		});
		await("login");

		// One callback object serves both alert creations. Because await runs between them, each
		// id or failure is read before the next alert is created.
		ICreateAlertCallBack created = new ICreateAlertCallBack() {
			public void alertCreationSuccessful(String id) { done("ok, id " + id); }
			public void alertCreationFailed(String reason) { done("failed: " + reason); }
		};
		api.createNewsAlert(new NewsAlert("Oil news", false, NewsAlert.SEARCH_NEWS_TYPE.HEADLINES, email, phone,
				"economy,energy", "none", Color.BLUE, true, new String[] { "oil", "brent" },
				NewsAlert.NEWS_WORDS_EXPRESSION.OR, null, NewsAlert.NEWS_WORDS_EXPRESSION.NOT, 1, true, false, false), created);
		await("create news alert");
		api.createQuoteAlert(new QuoteAlert("Brent above 90", "BRENT", "futures", "close", "D1", 90.0,
				QuoteAlert.COMPARE_TYPE.GREATER, Color.ORANGE, email, phone, "none", true, false, true, false), created);
		await("create quote alert");

		api.downloadActiveNewsAlerts(new IDownloadNewsAlertsCallBack() {
			public void alertsDownloaded(NewsAlert[] alerts) {
				// Each alert is printed before done is called, so the listing appears above the
				// step's result line.
				for (NewsAlert a : alerts) System.out.println("news alert " + a.getAlertID() + " \"" + a.getName() + "\" " + a.getAlertStatus());
				done("ok, " + alerts.length + " news alerts");
			}
			public void alertsDownloadFailed(String reason) { done("failed: " + reason); }
		});
		await("download news alerts");
		api.downloadActiveQuotesAlerts(new IDownloadQuotesAlertsCallBack() {
			public void alertsDownloaded(QuoteAlert[] alerts) {
				for (QuoteAlert a : alerts) System.out.println("quote alert " + a.getAlertID() + " \"" + a.getName() + "\" "
						+ a.getInstr() + " " + a.get_COMPARE_TYPE() + " " + a.getValue() + " " + a.getAlertStatus());
				done("ok, " + alerts.length + " quote alerts");
			}
			public void alertsDownloadFailed(String reason) { done("failed: " + reason); }
		});
		await("download quote alerts");

		api.logout(new ILogoutCallBackListener() {
			public void logoutSuccessful() { done("ok"); }
			public void logoutFailed(String reason) { done("failed: " + reason); }
		});
		await("logout");
		// The connection is closed only after await has confirmed the logout.
		connection.close();
	}
}
