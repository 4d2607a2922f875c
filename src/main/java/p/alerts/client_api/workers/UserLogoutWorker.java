/*
 * Sends the fixed logout request, which carries no user data. It maps the reply to
 * logoutSuccessful or logoutFailed with the same four-byte test the login worker uses, and on
 * every path finish takes the worker out of the API's queue.
 */
package p.alerts.client_api.workers;

import p.alerts.client_api.AlertsSMSandMailAPI;
import p.alerts.client_api.interf.ILogoutCallBackListener;
import p.alerts.client_api.interf.IWorker;

/**
 * Logs the user out of this connection.
 */
public class UserLogoutWorker implements IWorker{

	protected ILogoutCallBackListener cb;
	protected AlertsSMSandMailAPI api;


	public UserLogoutWorker(ILogoutCallBackListener cb,AlertsSMSandMailAPI api) {
		super();
		this.cb		= cb;
		this.api	= api;
	}


	/**
	 * The command is never null, so while this worker is in the pool it always has something to
	 * send.
	 */
	public byte[] getCommand() {
			return ("AlertsUserLogout\tlogout\r").getBytes();
	}


	
	public void reciveAnswer(byte[] byteArray) {
		// A reply under four bytes can't be tested for fals or true, and the String constructor
		// below would throw on it.
		int length = "fals".length();
		if (byteArray.length < length ){
			cb.logoutFailed("strange error occured, answer from server is too small.");
			finish();
			return;
		}

		String s= new String(byteArray,0,length);
		if (s.startsWith("fals")){
			s= new String(byteArray);
			// For fals, a tab and not logged in, sm[1] is not logged in, which the tests read back
			// with a failed: prefix.
			String sm[]= s.split("\t");
			if (sm.length < 2){
				cb.logoutFailed("server refuses our request.");
			} else {
				cb.logoutFailed(sm[1]);
			}
			finish();
			return ;
		} else
		if (s.startsWith("true")){
			// A throwing listener is only reported on the console, so the worker still leaves the
			// queue.
			try{
				cb.logoutSuccessful();
			}catch(Exception e) {
				System.out.println("Warning: Your callback call(logoutSuccessful) caused exception: "+e);
			}
			finish();
			return ;
		} else {
			cb.logoutFailed("server sends not undenstandable answer:"+new String(byteArray));
			finish();
			return ;
		}
		
	}
	
	protected void finish(){
		api.jobFinishedRemoveItFromQueue(this);
	}

}
