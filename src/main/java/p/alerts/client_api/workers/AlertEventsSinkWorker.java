package p.alerts.client_api.workers;

import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import p.alerts.client_api.NewsFireAlert;
import p.alerts.client_api.QuotesFireAlert;
import p.alerts.client_api.interf.IAlertEventsCallBack;
import p.alerts.client_api.interf.IWorker;
import p.alerts.client_api.util.Compressor;
import p.alerts.client_api.util.FormatFactory;

/**
 * Asks the server for fired alerts, at most once a second and only while a listener is assigned,
 * and hands each of them to every listener. It never finishes: it stays in the pool for the API's
 * lifetime, and has no failure callback, so failures are only logged.
 */
public class AlertEventsSinkWorker implements IWorker {

	protected static final long REQUEST_PERIOD_MS = 1000;

	protected CopyOnWriteArrayList<IAlertEventsCallBack> sinks;
	protected long lastRequestTime;

	public AlertEventsSinkWorker() {
		super();
		sinks = new CopyOnWriteArrayList<IAlertEventsCallBack>();
	}

	public void assignNewSink(IAlertEventsCallBack cb) {
		sinks.add(cb);
	}

	public byte[] getCommand() {
		long now = System.currentTimeMillis();
		if (sinks.isEmpty() || now - lastRequestTime < REQUEST_PERIOD_MS) return null;
		lastRequestTime = now;
		return ("AlertsGetAlertEvents\tdownload\r").getBytes();
	}

	public void reciveAnswer(byte[] byteArray) {
		int length = "fals".length();
		if (byteArray.length < length ){
			System.out.println("AlertEventsSinkWorker: strange error occured, answer from server is too small.");
			return;
		}

		String s= new String(byteArray,0,length);
		if (s.startsWith("fals")){
			s= new String(byteArray);
			String sm[]= s.split("\t");
			if (sm.length < 2){
				System.out.println("AlertEventsSinkWorker: server refuses our request.");
			} else {
				System.out.println("AlertEventsSinkWorker: "+sm[1]);
			}
		} else
		if (s.charAt(0)=='E'&&s.charAt(1)=='V'){
			try{
				byte [] bm = FormatFactory.unShieldData(byteArray);

				// The first two bytes are overwritten with the zip signature "PK" before the data
				// is unpacked as a zip archive.
				bm[0]='P';
				bm[1]='K';

				Map<String, byte[]> map= Compressor.DecompressZipObjectsToMap(bm);
				// The entry name tells a news event from a quotes event.
				for(Map.Entry<String, byte[]> e : map.entrySet()) {
					if (e.getKey().startsWith("news")) {
						NewsFireAlert na = new NewsFireAlert(e.getValue());
						for (IAlertEventsCallBack cb : sinks) {
							try{
								cb.newsAlertFired(na);
							}catch(Exception ex) {
								System.out.println("Warning: Your callback call(newsAlertFired) caused exception: "+ex);
							}
						}
					} else
					if (e.getKey().startsWith("quotes")) {
						QuotesFireAlert qa = new QuotesFireAlert(e.getValue());
						for (IAlertEventsCallBack cb : sinks) {
							try{
								cb.quotesAlertFired(qa);
							}catch(Exception ex) {
								System.out.println("Warning: Your callback call(quotesAlertFired) caused exception: "+ex);
							}
						}
					}
				}
			} catch(Exception e){
				System.out.println("AlertEventsSinkWorker: Exception occured while decomposing server answer. ("+e+")");
			}
		} else {
			System.out.println("AlertEventsSinkWorker: server sends not undenstandable answer:"+new String(byteArray));
		}
	}
}
