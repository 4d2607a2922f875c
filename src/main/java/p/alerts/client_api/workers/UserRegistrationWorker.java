/*
 * Sends a new user's name, password, phone number and email as one registration request and
 * reports the server's verdict to the listener. Each getCommand call builds the request anew.
 * reciveAnswer reads the reply's first four bytes and calls registrationSuccessful on true. It
 * calls registrationFailed with the server's reason on fals, or with a fixed text for a short or
 * unknown reply. On every path, including a failure to build the request, the worker removes
 * itself from the API's queue.
 */
package p.alerts.client_api.workers;

import p.alerts.client_api.AlertsSMSandMailAPI;
import p.alerts.client_api.interf.IUserRegistrationCallBackListener;
import p.alerts.client_api.interf.IWorker;
import p.alerts.client_api.util.TextUtil;

/**
 * Registers a new user. On success the server sends an email code and an SMS code, which
 * UserConfirmationWorker takes.
 */
public class UserRegistrationWorker implements IWorker{

	protected String userName,pass,phoneNumber,email;
	protected IUserRegistrationCallBackListener cb;
	protected AlertsSMSandMailAPI api;


	public UserRegistrationWorker(String userName,String pass,String phoneNumber,String email, IUserRegistrationCallBackListener cb,AlertsSMSandMailAPI api) {
		super();
		this.userName	= userName;
		this.pass		= pass;
		this.phoneNumber	= phoneNumber;
		this.email		= email;
		this.cb		= cb;
		this.api	= api;
	}


	/**
	 * The tabs inside reg separate its fields before the whole string is encoded as one request field.
	 */
	public byte[] getCommand() {
		try{
			String reg	= "register\t"+userName+"\t"+pass+"\t"+phoneNumber+"\t"+email;
			// cp1251 keeps Cyrillic text intact. If encoding throws, the catch reports the failure
			// and leaves the queue.
			return ("AlertsUserRegistration\t" + TextUtil.encodeBytesToString(reg.getBytes("cp1251")) + "\r").getBytes();
		} catch (Exception e) {
			cb.registrationFailed("API exception occured in module UserRegistrationWorker. ="+e);
			finish();
			// A null command makes the pool skip this worker; finish has already dropped it from
			// the queue.
			return null;
		}
	}


	
	public void reciveAnswer(byte[] byteArray) {
		int length = "fals".length();
		// Guards the four-byte read below, which would throw on a shorter reply.
		if (byteArray.length < length ){
			cb.registrationFailed("strange error occured, answer from server is too small.");
			finish();
			return;
		}

		String s= new String(byteArray,0,length);
		if (s.startsWith("fals")){
			s= new String(byteArray);
			// For example, fals, a tab and user name is taken gives sm[1] as user name is taken,
			// and the listener gets just that text.
			String sm[]= s.split("\t");
			if (sm.length < 2){
				cb.registrationFailed("server refuses our request.");
			} else {
				cb.registrationFailed(sm[1]);
			}
			finish();
			return ;
		} else
		if (s.startsWith("true")){
			// The listener's exception is printed, not rethrown, so finish below always runs.
			try{
				cb.registrationSuccessful();
			}catch(Exception e) {
				System.out.println("Warning: Your callback call(registrationSuccessful) caused exception: "+e);
			}
			finish();
			return ;
		} else {
			cb.registrationFailed("server sends not undenstandable answer:"+new String(byteArray));
			finish();
			return ;
		}
		
	}
	
	protected void finish(){
		api.jobFinishedRemoveItFromQueue(this);
	}

}
