package p.alerts.client_api.workers;

import p.alerts.client_api.AlertsSMSandMailAPI;
import p.alerts.client_api.NewsAlert;
import p.alerts.client_api.interf.ICreateAlertCallBack;
import p.alerts.client_api.interf.IWorker;
import p.alerts.client_api.util.TextUtil;

public class CreateNewsAlertWorker  implements IWorker{

	protected NewsAlert na;
	protected ICreateAlertCallBack cb;
	protected AlertsSMSandMailAPI api;


	public CreateNewsAlertWorker(NewsAlert na, ICreateAlertCallBack cb,AlertsSMSandMailAPI api) {
		super();
		this.na 	= na;
		this.cb		= cb;
		this.api	= api;
	}


	/**
	 * Builds one tab-separated request ending in a carriage return. The alert text is turned into
	 * cp1251 bytes and then encoded with TextUtil. On any failure the callback is told, the job
	 * leaves the queue and null is returned.
	 */
	public byte[] getCommand() {
		try{
			byte [] bm = na.toString().getBytes("cp1251");
			String coded	= TextUtil.encodeBytesToString(bm);
			return ("AlertsCreateNewsAlert\tcreate\t" +coded + "\r").getBytes();

		} catch (Exception e) {
			cb.alertCreationFailed("API exception occured in module AlertsCreateNewsAlert. ="+e);
			finish();
			return null;
		}
	}


	
	public void reciveAnswer(byte[] byteArray) {
		// Four bytes is the shortest answer that can be tested for a "fals" or "true" prefix.
		// Anything shorter is reported as a failure.
		int length = "fals".length();
		if (byteArray.length < length ){
			cb.alertCreationFailed("strange error occured, answer from server is too small.");
			finish();
			return;
		}

		String s= new String(byteArray,0,length);
		if (s.startsWith("fals")){
			s= new String(byteArray);
			// A refusal answer is tab separated, and its second field, when present, is the
			// reason.
			String sm[]= s.split("\t");
			if (sm.length < 2){
				cb.alertCreationFailed("server refuses our request.");
			} else {
				cb.alertCreationFailed(sm[1]);
			}
			finish();
			return ;
		} else
		if (s.startsWith("true")){
			s= new String(byteArray);
			String sm[]= s.split("\t");
			if (sm.length < 2){
				cb.alertCreationFailed("can't understand server answer.");
			} else {
				// Exceptions from the success callback are only logged, so finish() still runs and
				// the job leaves the queue.
				try{
					cb.alertCreationSuccessful(sm[1]);
				}catch(Exception e) {
					System.out.println("Warning: Your callback call(alertCreationSuccessful) caused exception: "+e);
				}
			}
			finish();
			return ;
		} else {
			cb.alertCreationFailed("server sends not undenstandable answer:"+new String(byteArray));
			finish();
			return ;
		}
		
	}
	
	protected void finish(){
		api.jobFinishedRemoveItFromQueue(this);
	}

}
