/*
 * Sends one remove request for fire history entries and passes the server's one-line answer to the
 * callback. getCommand builds the request from the ids. reciveAnswer looks for "fals" or "true" in
 * the answer's first four bytes. Every path of reciveAnswer ends in finish, which takes the job
 * out of the API's queue.
 */
package p.alerts.client_api.workers;

import p.alerts.client_api.AlertsSMSandMailAPI;
import p.alerts.client_api.interf.IRemoveFireAlertsHistory;
import p.alerts.client_api.interf.IWorker;

/**
 * Removes entries of the fire history, news and quotes alike.
 */
public class RemoveFireAlertsHistory implements IWorker{

	protected String id[];
	protected IRemoveFireAlertsHistory cb;
	protected AlertsSMSandMailAPI api;


	public RemoveFireAlertsHistory(String id[], IRemoveFireAlertsHistory cb,AlertsSMSandMailAPI api) {
		super();
		this.id		= id;
		this.cb		= cb;
		this.api	= api;
	}


	/**
	 * The ids follow as tab-separated fields; a null array asks for the whole history with "all".
	 */
	public byte[] getCommand() {
			// For ids {"7","9"} the last fields are 7 and 9, separated by a tab. An empty array
			// gives an empty last field instead of "all".
			String ids = (id == null) ? "all" : String.join("\t", id);
			return ("AlertsRemoveFireAlertsHistory\tremove\t"+ids+"\r").getBytes();
	}


	
	public void reciveAnswer(byte[] byteArray) {
		int length = "fals".length();
		// An answer shorter than four bytes can't be tested for "fals" or "true", so it is
		// reported as a failure.
		if (byteArray.length < length ){
			cb.removalFailed("strange error occured, answer from server is too small.");
			finish();
			return;
		}

		String s= new String(byteArray,0,length);
		if (s.startsWith("fals")){
			s= new String(byteArray);
			// A refusal is tab separated, and its second field, when there is one, is passed on as
			// the reason.
			String sm[]= s.split("\t");
			if (sm.length < 2){
				cb.removalFailed("server refuses our request.");
			} else {
				cb.removalFailed(sm[1]);
			}
			finish();
			return ;
		} else
		if (s.startsWith("true")){
			// A throw from the success callback is caught and logged, so finish still runs.
			try{
				cb.removalWasSuccessful();
			}catch(Exception e) {
				System.out.println("Warning: Your callback call(removalWasSuccessful) caused exception: "+e);
			}
			finish();
			return ;
		} else {
			cb.removalFailed("server sends not undenstandable answer:"+new String(byteArray));
			finish();
			return ;
		}
		
	}
	
	protected void finish(){
		api.jobFinishedRemoveItFromQueue(this);
	}

}
