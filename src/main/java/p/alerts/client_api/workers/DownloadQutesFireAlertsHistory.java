/*
 * Downloads the history of fired quote alerts, passing limit to the server, and delivers them
 * newest event first. The request carries limit as a decimal field: limit 20 gives
 * AlertsGetFireAlertsHistory, download, quotes and 20, separated by tabs and ended by a carriage
 * return. An answer tagged 'FE' is unshielded, turned into a ZIP and decompressed, and each entry
 * becomes a QuotesFireAlert. A failure in any step is reported through failedToDownload, and each
 * branch ends with finish.
 */
package p.alerts.client_api.workers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;

import p.alerts.client_api.AlertsSMSandMailAPI;
import p.alerts.client_api.QuoteAlert;
import p.alerts.client_api.QuotesFireAlert;
import p.alerts.client_api.interf.IDownloadQuotesFireAlertsHistoryCallBack;
import p.alerts.client_api.interf.IWorker;
import p.alerts.client_api.util.Compressor;
import p.alerts.client_api.util.FormatFactory;

public class DownloadQutesFireAlertsHistory implements IWorker {

	protected int limit;
	protected IDownloadQuotesFireAlertsHistoryCallBack cb;
	protected AlertsSMSandMailAPI api;
	protected ArrayList<QuoteAlert> poolQuotesEvents;

	public DownloadQutesFireAlertsHistory(int limit,IDownloadQuotesFireAlertsHistoryCallBack cb,
			AlertsSMSandMailAPI api) {
		super();
		this.limit=limit;
		this.cb = cb;
		this.api = api;
		poolQuotesEvents = new ArrayList<QuoteAlert>();
	}

	public byte[] getCommand() {
			return ("AlertsGetFireAlertsHistory\tdownload\tquotes\t"+limit+"\r").getBytes();
	}

	public void reciveAnswer(byte[] byteArray) {
		int length = "fals".length();
		if (byteArray.length < length ){
			cb.failedToDownload("strange error occured, answer from server is too small.");
			finish();
			return;
		}

		String s= new String(byteArray,0,length);
		if (s.startsWith("fals")){
			s= new String(byteArray);
			String sm[]= s.split("\t");
			if (sm.length < 2){
				cb.failedToDownload("server refuses our request.");
			} else {
				cb.failedToDownload(sm[1]);
			}
			finish();
		} else
		if (s.charAt(0)=='F'&&s.charAt(1)=='E'){
			try{
				byte [] bm = FormatFactory.unShieldData(byteArray);

				// Puts the 'P','K' start of a ZIP header in place of the first two bytes so that
				// Compressor can read the data.
				bm[0]='P';
				bm[1]='K';

				Map<String, byte[]> map= Compressor.DecompressZipObjectsToMap(bm);
				poolQuotesEvents.clear();
				for(Map.Entry<String, byte[]> e : map.entrySet()) {
					QuotesFireAlert qa=new QuotesFireAlert(e.getValue());
					poolQuotesEvents.add(qa);
				}
				QuotesFireAlert qa[] = poolQuotesEvents.toArray(new QuotesFireAlert[0]);

				// Negating compareTo sorts by last fire event date in descending order; a null
				// date throws and is reported as a decomposition failure.
				Arrays.sort(qa, new Comparator<QuotesFireAlert>(){
						@Override
						public int compare(QuotesFireAlert o1, QuotesFireAlert o2) {
							return -o1.getLastFireEventDate().compareTo(o2.getLastFireEventDate());
						}
				});


				// Callback exceptions are only printed, so they are not reported as a bad server
				// answer.
				try{
					cb.quotesFireAlertsHistoryArrived(qa);
				}catch(Exception e) {
					System.out.println("Warning: Your callback call(quotesFireAlertsHistoryArrived) caused exception: "+e);
				}

				finish();
				return;
			} catch(Exception e){
				cb.failedToDownload("Exception occured while decomposing server answer. ("+e+")");
				finish();
				return;
			}
		} else {
			cb.failedToDownload("server sends not undenstandable answer:"+new String(byteArray));
			finish();
			return ;
		}
		
	}

	
	protected void finish(){
		api.jobFinishedRemoveItFromQueue(this);
	}
}
