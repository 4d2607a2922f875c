/*
 * Unit tests that need no running server: alert validation, reading an alert back from its cp1251
 * text, and building a quote chart from a fired alert's raw properties. They also drive the reply
 * branches of a create worker straight through the pool and check the unescaping of shielded
 * binary answers.
 */
package p.alerts.client_api;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import org.junit.Test;

import p.alerts.client_api.util.FormatFactory;
import p.alerts.client_api.workers.CreateQuotesAlertWorker;
import p.ptchart_api.data.CandleHist;

/**
 * The rules the jobs rest on: validation, serialization, the quote chart, answer decoding.
 */
public class AlertRulesTest {

	/**
	 * Three candles in the seven-field layout CandleHist parses; the chart test compares them by
	 * their text.
	 */
	static final String C1 = "20261201,1000,80.1,81,79.5,80.5,1200", C2 = "20261202,1000,80.5,82,80,81.7,900",
			C3 = "20261203,1000,81.7,83,81,82.9,1500";

	@Test
	public void validationRefusesMissingKeysAndBadNewsBases() throws Exception {
		AlertsJobsTest.newsAlert("ok", false).checkForCorrectInitialization();
		NewsAlert partial = new NewsAlert();
		partial.setName("partial");
		assertThrows(NotFullyInitilazedException.class, partial::checkForCorrectInitialization);
		QuoteAlert noNote = AlertsJobsTest.quoteAlert("q", false);
		noNote.setInstr(null);
		assertThrows(NotFullyInitilazedException.class, noNote::checkForCorrectInitialization);
		// Each base list holds an empty or blank entry and must be refused with a message about
		// bad configuration.
		for (String bases : new String[] { "", " ", "economy,,energy", "economy," }) {
			NewsAlert na = AlertsJobsTest.newsAlert("bad", false);
			na.setPTNewsBases(bases);
			Exception e = assertThrows(NotFullyInitilazedException.class, na::checkForCorrectInitialization);
			assertTrue(bases, e.getMessage().contains("badly configured"));
		}
	}

	@Test
	public void alertReadBackFromCp1251KeepsItsTextAndCreationOrder() throws Exception {
		NewsAlert older = AlertsJobsTest.newsAlert("Нефть и газ", false);
		older.setSearchWord(1, "цена=90");
		// The pause gives the second alert a later creation time, so the sort below has a definite
		// order.
		Thread.sleep(5);
		NewsAlert newer = AlertsJobsTest.newsAlert("Золото", false);
		// toString and the byte-array constructor must round-trip through cp1251, so the Cyrillic
		// name and search word come back unchanged.
		NewsAlert olderBack = new NewsAlert(older.toString().getBytes("cp1251"));
		NewsAlert newerBack = new NewsAlert(newer.toString().getBytes("cp1251"));
		assertEquals("Нефть и газ", olderBack.getName());
		assertEquals("цена=90", olderBack.getSearchWord(1));
		assertEquals(older.getColor(), olderBack.getColor());
		assertEquals(older.getCreationDate(), olderBack.getCreationDate());
		NewsAlert[] sorted = { newerBack, olderBack };
		Arrays.sort(sorted);
		assertSame(olderBack, sorted[0]);
	}

	/**
	 * Builds raw fired-alert text. The last candles go Base64-encoded as one comma-joined line;
	 * the history is gzipped as newline-separated lines and then Base64-encoded. Returns each
	 * chart candle as text.
	 */
	static List<String> chart(String last, String... hist) throws Exception {
		ByteArrayOutputStream gz = new ByteArrayOutputStream();
		try (GZIPOutputStream out = new GZIPOutputStream(gz)) {
			for (String line : hist) out.write((line + "\n").getBytes());
		}
		Base64.Encoder b64 = Base64.getEncoder();
		String raw = "name=q\nquotes.last.0=" + b64.encodeToString(last.getBytes()) + "\nquotes.hist.0="
				+ b64.encodeToString(gz.toByteArray()) + "\n";
		List<String> out = new ArrayList<>();
		for (CandleHist c : new QuotesFireAlert(raw.getBytes()).getChart()) out.add(c.toString());
		return out;
	}

	@Test
	public void quoteChartPutsTheLastCandlesAfterTheHistory() throws Exception {
		assertEquals(Arrays.asList(C1), chart(C1));
		// The last line holds C3 before C2, yet the chart must end C1, C2, C3, so the last candles
		// are placed oldest first after the history.
		assertEquals(Arrays.asList(C1, C2, C3), chart(C3 + "," + C2, C1));
		// A last field that is not a candle ("f"), or an empty one, leaves only the history, or
		// nothing.
		assertEquals(Arrays.asList(C1), chart("f", C1));
		assertEquals(Arrays.asList(), chart(""));
	}

	@Test
	public void workerReportsEveryAnswerBranchAndLeavesThePool() throws Exception {
		AlertsSMSandMailAPI api = new AlertsSMSandMailAPI();
		Calls calls = new Calls();
		// Each pair is a server reply and the one callback it must produce. A bare true is
		// refused, while true, a tab and 5 passes 5 on as the new alert's id.
		String[][] cases = { { "tru", "failed: strange error occured, answer from server is too small." },
				{ "fals", "failed: server refuses our request." }, { "fals\tno quotes alert", "failed: no quotes alert" },
				{ "true", "failed: can't understand server answer." },
				{ "yes\t5", "failed: server sends not undenstandable answer:yes\t5" }, { "true\t5", "5" } };
		for (String[] c : cases) {
			api.pool.assignNewWorkerToThePool(new CreateQuotesAlertWorker(AlertsJobsTest.quoteAlert("q", false), calls, api));
			assertTrue(new String(api.pool.getCommand()).startsWith("AlertsCreateQuotesAlert\tcreate\t"));
			api.pool.reciveAnswer(c[0].getBytes());
			assertEquals(c[1], calls.next());
			// A null command afterwards shows the worker left the pool on every branch.
			assertNull(api.pool.getCommand());
		}
	}

	@Test
	public void shieldedBinaryAnswerGetsItsCarriageReturnsBack() {
		// The bytes hold a doubled backslash, then a backslash with r, then a lone trailing
		// backslash. unShieldData must turn the pair into one backslash and backslash-r into a
		// carriage return, and keep the last one.
		byte[] shielded = { 'A', 'A', '\\', '\\', '\\', 'r', 'x', '\\' };
		assertArrayEquals(new byte[] { 'A', 'A', '\\', '\r', 'x', '\\' }, FormatFactory.unShieldData(shielded));
	}
}
