/*
 * Builds the login request and turns the server's reply into one callback on the listener. The
 * request puts the user name and password into one cp1251 field, encoded by TextUtil, behind the
 * AlertsUserLogin tag, and ends it with a carriage return. The reply is judged by its first four
 * bytes: fals carries a reason after a tab, true means success, and anything else is reported as
 * not understood. On every path, including a failure to build the request, finish takes the worker
 * out of the API's queue.
 */
package p.alerts.client_api.workers;

import p.alerts.client_api.AlertsSMSandMailAPI;
import p.alerts.client_api.interf.ILoginCallbackListener;
import p.alerts.client_api.interf.IWorker;
import p.alerts.client_api.util.TextUtil;

/**
 * Logs the user in; every alert request of this connection needs it.
 */
public class UserLoginWorker implements IWorker{

	protected String username,password;
	protected ILoginCallbackListener cb;
	protected AlertsSMSandMailAPI api;


	public UserLoginWorker(String username,String password, ILoginCallbackListener cb,AlertsSMSandMailAPI api) {
		super();
		this.username	= username;
		this.password	= password;
		this.cb		= cb;
		this.api	= api;
	}


	/**
	 * The user name and password travel together in one cp1251 field encoded with TextUtil.
	 */
	public byte[] getCommand() {
		try{
			String reg	= "login\t"+username+"\t"+password;
			// The outer getBytes uses the platform default charset; only the inner field is
			// explicitly cp1251.
			return ("AlertsUserLogin\t" + TextUtil.encodeBytesToString(reg.getBytes("cp1251")) + "\r").getBytes();
		} catch (Exception e) {
			cb.loginOperationFailed("API exception occured in module UserLoginWorker. ="+e);
			finish();
			// Null tells WorkersPool.getCommand that this worker has nothing to send, so it asks
			// the next worker; finish has already removed this one.
			return null;
		}
	}


	
	public void reciveAnswer(byte[] byteArray) {
		// Four bytes tell fals from true. A shorter reply, such as the three bytes tru, must fail
		// here, because the String constructor below would throw on it.
		int length = "fals".length();
		if (byteArray.length < length ){
			cb.loginOperationFailed("strange error occured, answer from server is too small.");
			finish();
			return;
		}

		String s= new String(byteArray,0,length);
		if (s.startsWith("fals")){
			s= new String(byteArray);
			// For fals followed by a tab and a reason, sm[1] is that reason. A bare fals splits
			// into one element and gets the fixed text.
			String sm[]= s.split("\t");
			if (sm.length < 2){
				cb.loginOperationFailed("server refuses our request.");
			} else {
				cb.loginOperationFailed(sm[1]);
			}
			finish();
			return ;
		} else
		if (s.startsWith("true")){
			// An exception from the listener is only printed, so finish still runs and the worker
			// does not stay queued.
			try{
				cb.loginSuccessful();
			}catch(Exception e) {
				System.out.println("Warning: Your callback call(loginSuccessful) caused exception: "+e);
			}
			finish();
			return ;
		} else {
			cb.loginOperationFailed("server sends not undenstandable answer:"+new String(byteArray));
			finish();
			return ;
		}
		
	}
	
	protected void finish(){
		api.jobFinishedRemoveItFromQueue(this);
	}

}
