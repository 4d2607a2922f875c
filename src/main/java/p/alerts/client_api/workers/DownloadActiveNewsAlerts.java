package p.alerts.client_api.workers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import p.alerts.client_api.AlertsSMSandMailAPI;
import p.alerts.client_api.NewsAlert;
import p.alerts.client_api.interf.IDownloadNewsAlertsCallBack;
import p.alerts.client_api.interf.IWorker;
import p.alerts.client_api.util.Compressor;
import p.alerts.client_api.util.FormatFactory;

/**
 * Downloads the active news alerts as one packed answer. The alerts are handed to the callback
 * sorted by NewsAlert's natural order.
 */
public class DownloadActiveNewsAlerts  implements IWorker{

	protected IDownloadNewsAlertsCallBack  cb;
	protected AlertsSMSandMailAPI api;
	protected ArrayList<NewsAlert> poolNewsEvents;

	public DownloadActiveNewsAlerts(IDownloadNewsAlertsCallBack cb,AlertsSMSandMailAPI api) {
		super();
		this.cb 		= cb;
		this.api 		= api;
		poolNewsEvents = new ArrayList<NewsAlert>();
	}

	public byte[] getCommand() {
			return ("AlertsDownloadActiveAlerts\tdownload\tnews\r").getBytes();
	}


	public void reciveAnswer(byte[] byteArray) {
		int length = "fals".length();
		if (byteArray.length < length ){
			cb.alertsDownloadFailed("strange error occured, answer from server is too small.");
			finish();
			return;
		}

		String s= new String(byteArray,0,length);
		if (s.startsWith("fals")){
			s= new String(byteArray);
			String sm[]= s.split("\t");
			if (sm.length < 2){
				cb.alertsDownloadFailed("server refuses our request.");
			} else {
				cb.alertsDownloadFailed(sm[1]);
			}
			finish();
		} else
		if (s.charAt(0)=='A'&&s.charAt(1)=='A'){
			try{
				byte [] bm = FormatFactory.unShieldData(byteArray);

				// The first two bytes are overwritten with the zip signature "PK" before the data
				// is unpacked as a zip archive.
				bm[0]='P';
				bm[1]='K';

				Map<String, byte[]> map= Compressor.DecompressZipObjectsToMap(bm);
				// Clearing the pool keeps a repeated answer from appending to an earlier list.
				poolNewsEvents.clear();
				// Each zip entry holds one serialized alert. The entry names are not used.
				for(Map.Entry<String, byte[]> e : map.entrySet()) {
					NewsAlert na=new NewsAlert(e.getValue());
					poolNewsEvents.add(na);
				}
				NewsAlert ret[] = poolNewsEvents.toArray(new NewsAlert[0]);
				Arrays.sort(ret);

				try{
					cb.alertsDownloaded(ret);
				}catch(Exception e) {
					System.out.println("Warning: Your callback call(alertsDownloaded) caused exception: "+e);
				}

				finish();
				return;
			} catch(Exception e){
				cb.alertsDownloadFailed("Exception occured while decomposing server answer. ("+e+")");
				finish();
				return;
			}
		} else {
			cb.alertsDownloadFailed("server sends not undenstandable answer:"+new String(byteArray));
			finish();
			return ;
		}
		
	}

	
	protected void finish(){
		api.jobFinishedRemoveItFromQueue(this);
	}
}
