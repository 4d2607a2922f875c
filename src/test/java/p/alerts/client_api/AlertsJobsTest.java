/*
 * End-to-end tests that drive each public call of AlertsSMSandMailAPI through a SimpleConnection
 * to a local AlertsServer, whose delivered SMS and email texts land in a byte buffer. Each test
 * starts a fresh server on port 0, reaches it on the port getPort reports, and builds a fresh API.
 * Most tests register, confirm with codes scraped from the buffer and log in, then issue a call
 * and take its callback from Calls. Offline checks put a worker straight into an unconnected API's
 * pool to feed it replies the server never sends.
 */
package p.alerts.client_api;

import static org.junit.Assert.*;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import p.alerts.client_api.extension.AlertsExtensionAPI;
import p.alerts.client_api.interf.IWorker;
import p.alerts.client_api.workers.SendEmailWorker;
import p.alerts.client_api.workers.SendSMSWorker;
import p.ptchart_api.data.CandleHist;
import prime_tass.connect.client_api.SimpleConnection;
import standin.AlertsServer;

/**
 * Each job from the library's public calls, through the pool and the connection, against the
 * server stand-in.
 */
public class AlertsJobsTest {

	/**
	 * Four candles written to a temporary file for quote fire events; the chart read back must
	 * match them in this order.
	 */
	static final String[] CANDLES = { "20261201,1000,80.1,81,79.5,80.5,1200", "20261202,1000,80.5,82,80,81.7,900",
			"20261203,1000,81.7,83,81,82.9,1500", "20261204,1000,82.9,91,82,90.4,2100" };

	/**
	 * Collects everything the server delivers. The PrintStream autoflushes, so code() and the
	 * delivery checks see text at once.
	 */
	final ByteArrayOutputStream delivered = new ByteArrayOutputStream();
	AlertsServer server;
	AlertsSMSandMailAPI api;
	SimpleConnection connection;
	final Calls calls = new Calls();

	@Before
	public void start() throws Exception {
		// Port 0 leaves the choice of port to the server; the connection below asks getPort for
		// it.
		server = new AlertsServer(0, new PrintStream(delivered, true));
		server.start();
		api = new AlertsSMSandMailAPI();
		connection = new SimpleConnection("127.0.0.1", server.getPort(), api.getNetworkInterface());
	}

	@After
	public void stop() throws Exception {
		connection.close();
		server.close();
	}

	/**
	 * A valid news alert on fixed contact details and the bases economy,energy. Only name and
	 * keepHistory vary; tests change the returned alert to make it invalid.
	 */
	static NewsAlert newsAlert(String name, boolean keepHistory) {
		return new NewsAlert(name, false, NewsAlert.SEARCH_NEWS_TYPE.HEADLINES, "ivan@example.org", "+70001112233",
				"economy,energy", "none", Color.BLUE, true, new String[] { "oil" }, NewsAlert.NEWS_WORDS_EXPRESSION.OR,
				null, NewsAlert.NEWS_WORDS_EXPRESSION.NOT, 1, keepHistory, false, false);
	}

	/**
	 * A valid quote alert for BRENT above 90.0; only name and keepHistory vary.
	 */
	static QuoteAlert quoteAlert(String name, boolean keepHistory) {
		return new QuoteAlert(name, "BRENT", "futures", "close", "D1", 90.0, QuoteAlert.COMPARE_TYPE.GREATER,
				Color.ORANGE, "ivan@example.org", "+70001112233", "none", true, false, keepHistory, false);
	}

	/**
	 * Returns the last code of the given kind printed so far, or null; the last matters when
	 * several registrations have printed codes.
	 */
	String code(String which) {
		Matcher m = Pattern.compile(which + " code (\\d+)").matcher(delivered.toString());
		String code = null;
		while (m.find()) code = m.group(1);
		return code;
	}

	void register(String name) throws Exception {
		// Job calls are asynchronous, so calls.next blocks until the reply's callback has come
		// before the test goes on.
		api.registerUser(name, "secret", "+70001112233", "ivan@example.org", calls);
		assertEquals("ok", calls.next());
	}

	void registerAndLogin() throws Exception {
		register("ivan");
		// The codes are read back from the delivered text, as a real user would read them from
		// email and SMS.
		api.performConfirmUserRegistration("ivan", code("email"), code("SMS"), calls);
		assertEquals("ok", calls.next());
		api.login("ivan", "secret", calls);
		assertEquals("ok", calls.next());
	}

	String create(NewsAlert na) throws Exception {
		api.createNewsAlert(na, calls);
		// The cast holds either way: success hands the new id and failure a failed: string.
		return (String) calls.next();
	}

	String create(QuoteAlert qa) throws Exception {
		api.createQuoteAlert(qa, calls);
		return (String) calls.next();
	}

	/** Hands a send worker an answer in an unconnected API's pool; the job must leave the pool. */
	static void answerOffline(AlertsSMSandMailAPI offline, IWorker worker, String answer) {
		// The unconnected pool has no connection thread. The test asks for the command itself,
		// which marks the worker as waiting, and then hands over the answer.
		offline.pool.assignNewWorkerToThePool(worker);
		assertNotNull(offline.pool.getCommand());
		offline.pool.reciveAnswer(answer.getBytes());
		// A null command shows the worker finished and left the pool.
		assertNull(offline.pool.getCommand());
	}

	static List<String> names(Object alerts) {
		List<String> names = new ArrayList<>();
		// Anything that is not a NewsAlert is cast to QuoteAlert.
		for (Object a : (Object[]) alerts) names.add(a instanceof NewsAlert ? ((NewsAlert) a).getName() : ((QuoteAlert) a).getName());
		return names;
	}

	@Test
	public void registerUserDeliversBothCodesAndRefusesATakenName() throws Exception {
		register("ivan");
		assertTrue(delivered.toString().contains("EMAIL to ivan@example.org"));
		assertNotNull(code("email"));
		assertNotNull(code("SMS"));
		// A second registration under a taken name must fail even with different details.
		api.registerUser("ivan", "other", "+1", "x@example.org", calls);
		assertEquals("failed: user name is taken", calls.next());
	}

	@Test
	public void confirmationNeedsBothRightCodes() throws Exception {
		register("ivan");
		// Passing the email code twice must fail, which shows the SMS code is checked; the right
		// pair still works afterwards.
		api.performConfirmUserRegistration("ivan", code("email"), code("email"), calls);
		assertTrue(calls.next().toString().startsWith("failed: wrong"));
		api.performConfirmUserRegistration("ivan", code("email"), code("SMS"), calls);
		assertEquals("ok", calls.next());
	}

	@Test
	public void loginNeedsConfirmationAndThePassword() throws Exception {
		register("ivan");
		api.login("ivan", "secret", calls);
		assertEquals("failed: registration is not confirmed", calls.next());
		api.performConfirmUserRegistration("ivan", code("email"), code("SMS"), calls);
		// The confirmation's callback is taken off the queue so it isn't read as the login result.
		calls.next();
		api.login("ivan", "wrong", calls);
		assertEquals("failed: wrong user name or password", calls.next());
		api.login("ivan", "secret", calls);
		assertEquals("ok", calls.next());
	}

	@Test
	public void logoutEndsTheSession() throws Exception {
		registerAndLogin();
		api.logout(calls);
		assertEquals("ok", calls.next());
		api.downloadActiveNewsAlerts(calls);
		// After logout a call that needs a session is refused.
		assertEquals("failed: not logged in", calls.next());
	}

	@Test
	public void sendSMSIsDeliveredOnlyAfterLogin() throws Exception {
		register("ivan");
		api.sendSMS("+70001112233", "+70009998877", "Brent 90", calls);
		// Send jobs report through statusChange, so a refusal reads FAILED with its text, not
		// failed:.
		assertEquals("FAILED not logged in", calls.next());
		api.performConfirmUserRegistration("ivan", code("email"), code("SMS"), calls);
		calls.next();
		api.login("ivan", "secret", calls);
		calls.next();
		api.sendSMS("+70001112233", "+70009998877", "Brent 90", calls);
		assertTrue(calls.next().toString().startsWith("SENDED Server indicates that message is sended to GSM network"));
		assertTrue(delivered.toString().contains("SMS to +70009998877 from +70001112233: Brent 90"));
		// The offline API checks how the SMS worker reads replies: a trailing newline after SENDED
		// is accepted, while an unknown status such as QUEUED is reported as FAILED with the whole
		// reply.
		AlertsSMSandMailAPI offline = new AlertsSMSandMailAPI();
		answerOffline(offline, new SendSMSWorker("+70001112233", "+70009998877", "Brent 90", calls, offline), "true\tSENDED\n");
		assertTrue(calls.next().toString().startsWith("SENDED "));
		answerOffline(offline, new SendSMSWorker("+70001112233", "+70009998877", "Brent 90", calls, offline), "true\tQUEUED");
		assertEquals("FAILED server sends not undenstandable answer:true\tQUEUED", calls.next());
	}

	@Test
	public void sendEMailReportsItsStatus() throws Exception {
		registerAndLogin();
		api.sendEMail("ivan@example.org", "olga@example.org", "Цена", "Brent 90", calls);
		// The exact text, trailing space included, is what Calls records for a SENDED status.
		assertEquals("SENDED Server indicates that message is sended to smtp server. ", calls.next());
		assertTrue(delivered.toString().contains("EMAIL to olga@example.org from ivan@example.org: Цена: Brent 90"));
		AlertsSMSandMailAPI offline = new AlertsSMSandMailAPI();
		// A carriage return and newline after RELAYED must be accepted the same way.
		answerOffline(offline, new SendEmailWorker("ivan@example.org", "olga@example.org", "Цена", "Brent 90", calls, offline), "true\tRELAYED\r\n");
		assertTrue(calls.next().toString().startsWith("RELAYED "));
		answerOffline(offline, new SendEmailWorker("ivan@example.org", "olga@example.org", "Цена", "Brent 90", calls, offline), "true\tQUEUED");
		assertEquals("FAILED server sends not undenstandable answer:true\tQUEUED", calls.next());
	}

	@Test
	public void createNewsAlertSendsOnlyAValidAlert() throws Exception {
		registerAndLogin();
		NewsAlert bad = newsAlert("bad", false);
		bad.setPTNewsBases("economy,");
		// Validation runs before anything is sent, so the call itself throws.
		assertThrows(NotFullyInitilazedException.class, () -> api.createNewsAlert(bad, calls));
		String id = create(newsAlert("Нефть", false));
		api.downloadActiveNewsAlerts(calls);
		NewsAlert[] alerts = (NewsAlert[]) calls.next();
		assertEquals(1, alerts.length);
		assertEquals(id, alerts[0].getAlertID());
		assertEquals("Нефть", alerts[0].getName());
		// A fresh alert comes back with status OK and the id the creation callback gave.
		assertEquals(AlertsSMSandMailAPI.ALERT_STATUS.OK, alerts[0].getAlertStatus());
	}

	@Test
	public void createQuoteAlertSendsOnlyAValidAlert() throws Exception {
		registerAndLogin();
		// An empty QuoteAlert lacks required fields and must throw.
		assertThrows(NotFullyInitilazedException.class, () -> api.createQuoteAlert(new QuoteAlert(), calls));
		String id = create(quoteAlert("Brent", false));
		api.downloadActiveQuotesAlerts(calls);
		QuoteAlert[] alerts = (QuoteAlert[]) calls.next();
		assertEquals(1, alerts.length);
		assertEquals(id, alerts[0].getAlertID());
		assertEquals(90.0, alerts[0].getValue(), 0);
	}

	@Test
	public void removeNewsAlertRefusesAnUnknownId() throws Exception {
		registerAndLogin();
		String id = create(newsAlert("a", false));
		api.removeNewsAlert(id, calls);
		assertEquals("ok", calls.next());
		api.removeNewsAlert(id, calls);
		// The second removal of the same id must name it in the refusal.
		assertEquals("failed: no news alert with id " + id, calls.next());
	}

	@Test
	public void removeQuoteAlertRemovesOnlyAQuoteAlert() throws Exception {
		registerAndLogin();
		String newsId = create(newsAlert("a", false));
		String id = create(quoteAlert("q", false));
		// A news alert's id is refused by the quote removal, so the two kinds are kept apart.
		api.removeQuoteAlert(newsId, calls);
		assertEquals("failed: no quotes alert with id " + newsId, calls.next());
		api.removeQuoteAlert(id, calls);
		assertEquals("ok", calls.next());
		api.downloadActiveQuotesAlerts(calls);
		assertEquals(0, ((QuoteAlert[]) calls.next()).length);
	}

	@Test
	public void downloadActiveNewsAlertsSortsByCreationDate() throws Exception {
		registerAndLogin();
		// The older alert is built before the pause but created last, so the list must be sorted
		// by creation date, not by arrival on the server.
		NewsAlert older = newsAlert("older", false);
		Thread.sleep(5);
		create(newsAlert("newer", false));
		create(older);
		api.downloadActiveNewsAlerts(calls);
		assertEquals(Arrays.asList("older", "newer"), names(calls.next()));
	}

	@Test
	public void downloadActiveQuotesAlertsSortsByCreationDate() throws Exception {
		registerAndLogin();
		QuoteAlert older = quoteAlert("older", false);
		Thread.sleep(5);
		create(quoteAlert("newer", false));
		create(older);
		api.downloadActiveQuotesAlerts(calls);
		assertEquals(Arrays.asList("older", "newer"), names(calls.next()));
	}

	@Test
	public void firedAlertsReachEveryListener() throws Exception {
		registerAndLogin();
		Calls second = new Calls();
		// Two listeners subscribe, and each must get both events in the order fired.
		api.subscribeToAlertEvents(calls);
		api.subscribeToAlertEvents(second);
		server.fire(create(newsAlert("news", false)), null);
		// The quote fire carries the candle file's path, from which the server builds the chart.
		server.fire(create(quoteAlert("quote", false)), candleFile().toString());
		for (Calls c : new Calls[] { calls, second }) {
			NewsFireAlert news = (NewsFireAlert) c.next();
			assertEquals("news", news.getName());
			assertTrue(news.getLastFireEventDate().getTime() > 0);
			assertEquals(CANDLES.length, ((QuotesFireAlert) c.next()).getChart().size());
		}
	}

	@Test
	public void newsFireHistoryIsNewestFirstAndLimited() throws Exception {
		registerAndLogin();
		// Only the alert with keepHistory true fires three times; the other fires once and must
		// not appear. The limit 2 cuts three entries to two.
		String id = create(newsAlert("kept", true));
		server.fire(create(newsAlert("not kept", false)), null);
		for (int i = 0; i < 3; i++) {
			// The pause gives each fire a distinct time, so newest-first order is testable.
			Thread.sleep(5);
			server.fire(id, null);
		}
		api.getNewsFireAlertsHistory(2, calls);
		NewsFireAlert[] history = (NewsFireAlert[]) calls.next();
		assertEquals(Arrays.asList("kept", "kept"), names(history));
		assertTrue(history[0].getLastFireEventDate().after(history[1].getLastFireEventDate()));
	}

	@Test
	public void quotesFireHistoryCarriesTheChartOldestFirst() throws Exception {
		registerAndLogin();
		server.fire(create(quoteAlert("Brent", true)), candleFile().toString());
		api.getQuotesFireAlertsHistory(10, calls);
		QuotesFireAlert[] history = (QuotesFireAlert[]) calls.next();
		assertEquals(1, history.length);
		List<String> chart = new ArrayList<>();
		for (CandleHist c : history[0].getChart()) chart.add(c.toString());
		// The chart must hold all four candles, oldest first.
		assertEquals(Arrays.asList(CANDLES), chart);
	}

	@Test
	public void removeFireAlertsHistoryByIdOrAll() throws Exception {
		registerAndLogin();
		String first = create(newsAlert("first", true));
		server.fire(first, null);
		server.fire(create(newsAlert("second", true)), null);
		// An unknown id is refused with the id in the reason.
		api.removeFireAlertsHistory(new String[] { "99" }, calls);
		assertEquals("failed: no fired alert with id 99", calls.next());
		api.removeFireAlertsHistory(new String[] { first }, calls);
		assertEquals("ok", calls.next());
		api.getNewsFireAlertsHistory(10, calls);
		assertEquals(Arrays.asList("second"), names(calls.next()));
		// A null id list clears the whole history.
		api.removeFireAlertsHistory(null, calls);
		assertEquals("ok", calls.next());
		api.getNewsFireAlertsHistory(10, calls);
		assertEquals(0, ((NewsFireAlert[]) calls.next()).length);
	}

	@Test
	public void setVerbosePrintsTheTraffic() throws Exception {
		// System.out is swapped to capture the verbose traffic and restored in finally, even when
		// calls.next fails.
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true));
		try {
			api.setVerbose(true);
			// Logout without a login is refused, so the printed reply is fals, a tab and not
			// logged in.
			api.logout(calls);
			calls.next();
		} finally {
			System.setOut(console);
		}
		assertTrue(printed.toString().contains(">> AlertsUserLogout\tlogout"));
		assertTrue(printed.toString().contains("<< fals\tnot logged in"));
	}

	@Test
	public void extensionApiForNewsAlerts() throws Exception {
		registerAndLogin();
		AlertsExtensionAPI ext = new AlertsExtensionAPI(api);
		NewsAlert na = newsAlert("first", true);
		// Extension operations answer with the list of current alerts, not an id.
		ext.createAlertAsync(na, calls);
		assertEquals(Arrays.asList("first"), names(calls.next()));
		String oldId = na.getAlertID();
		na.setName("renamed");
		ext.updateAlertAsync(na, calls);
		assertEquals(Arrays.asList("renamed"), names(calls.next()));
		// The update must leave the alert with a different id from before.
		assertNotEquals(oldId, na.getAlertID());
		server.fire(na.getAlertID(), null);
		// With a null id list, the remaining fire history comes back empty.
		ext.removeNewsFireAlertsAsync(10, null, calls);
		assertEquals(0, ((Object[]) calls.next()).length);
		ext.removeNewsAlertsAsync(new String[] { na.getAlertID() }, calls);
		assertEquals(0, ((Object[]) calls.next()).length);
	}

	@Test
	public void extensionApiForQuoteAlerts() throws Exception {
		registerAndLogin();
		AlertsExtensionAPI ext = new AlertsExtensionAPI(api);
		QuoteAlert qa = quoteAlert("first", true);
		ext.createAlertAsync(qa, calls);
		assertEquals(Arrays.asList("first"), names(calls.next()));
		qa.setName("renamed");
		ext.updateAlertAsync(qa, calls);
		assertEquals(Arrays.asList("renamed"), names(calls.next()));
		server.fire(qa.getAlertID(), null);
		ext.removeQuotesFireAlertsAsync(10, null, calls);
		assertEquals(0, ((Object[]) calls.next()).length);
		ext.removeQuotesAlertsAsync(new String[] { qa.getAlertID() }, calls);
		assertEquals(0, ((Object[]) calls.next()).length);
	}

	Path candleFile() throws Exception {
		Path file = Files.createTempFile("candles", ".csv");
		// deleteOnExit removes the temporary file when the JVM ends.
		file.toFile().deleteOnExit();
		Files.write(file, Arrays.asList(CANDLES));
		return file;
	}
}
