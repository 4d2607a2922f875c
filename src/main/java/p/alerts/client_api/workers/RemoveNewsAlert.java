/*
 * Sends one remove request for a news alert and passes the server's answer to the callback. The id
 * goes out unchanged as the last field. reciveAnswer tells the outcome from the answer's first
 * four bytes, "fals" or "true". Each of its paths ends in finish, which removes the job from the
 * API's queue.
 */
package p.alerts.client_api.workers;

import p.alerts.client_api.AlertsSMSandMailAPI;
import p.alerts.client_api.interf.IRemoveAlertCallBack;
import p.alerts.client_api.interf.IWorker;

/**
 * Removes one news alert, given by the id the server assigned it.
 */
public class RemoveNewsAlert implements IWorker{

	protected String id;
	protected IRemoveAlertCallBack cb;
	protected AlertsSMSandMailAPI api;


	public RemoveNewsAlert(String id, IRemoveAlertCallBack cb,AlertsSMSandMailAPI api) {
		super();
		this.id		= id;
		this.cb		= cb;
		this.api	= api;
	}


	public byte[] getCommand() {
			// For id "12" the request is AlertsRemoveNewsAlert, remove and 12, separated by tabs
			// and ending in a carriage return.
			return ("AlertsRemoveNewsAlert\tremove\t"+id+"\r").getBytes();
	}


	
	public void reciveAnswer(byte[] byteArray) {
		int length = "fals".length();
		// Four bytes is the shortest answer whose prefix can be checked, so anything shorter
		// counts as a failure.
		if (byteArray.length < length ){
			cb.removeAlertFailed("strange error occured, answer from server is too small.");
			finish();
			return;
		}

		String s= new String(byteArray,0,length);
		if (s.startsWith("fals")){
			s= new String(byteArray);
			String sm[]= s.split("\t");
			if (sm.length < 2){
				cb.removeAlertFailed("server refuses our request.");
			} else {
				cb.removeAlertFailed(sm[1]);
			}
			finish();
			return ;
		} else
		if (s.startsWith("true")){
			// Exceptions from the success callback are only logged, so the job still leaves the
			// queue.
			try{
				cb.removeAlertSuccessful();
			}catch(Exception e) {
				System.out.println("Warning: Your callback call(removeAlertSuccessful) caused exception: "+e);
			}
			finish();
			return ;
		} else {
			cb.removeAlertFailed("server sends not undenstandable answer:"+new String(byteArray));
			finish();
			return ;
		}
		
	}
	
	protected void finish(){
		api.jobFinishedRemoveItFromQueue(this);
	}

}
