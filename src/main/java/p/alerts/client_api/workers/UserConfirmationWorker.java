/*
 * Sends the registration confirmation and passes the server's answer to the callback. getCommand
 * packs the user name and both codes into one encoded field. If building that field fails, the
 * callback hears of it, finish removes the job and null is returned, so nothing is sent.
 * reciveAnswer tells the outcome from the answer's first four bytes, "fals" or "true", and each of
 * its paths ends in finish.
 */
package p.alerts.client_api.workers;

import p.alerts.client_api.AlertsSMSandMailAPI;
import p.alerts.client_api.interf.IUserRegConformationCallBack;
import p.alerts.client_api.interf.IWorker;
import p.alerts.client_api.util.TextUtil;

/**
 * Confirms a registration with the codes the server sent by email and by SMS.
 */
public class UserConfirmationWorker implements IWorker{

	protected String name,emailConfirmationCode,smsConfirmationCode;
	protected IUserRegConformationCallBack cb;
	protected AlertsSMSandMailAPI api;


	public UserConfirmationWorker(String name,String emailConfirmationCode,String smsConfirmationCode, IUserRegConformationCallBack cb,AlertsSMSandMailAPI api) {
		super();
		this.name	= name;
		this.emailConfirmationCode	= emailConfirmationCode;
		this.smsConfirmationCode	= smsConfirmationCode;
		this.cb		= cb;
		this.api	= api;
	}


	/**
	 * The user name and both codes travel together in one cp1251 field encoded with TextUtil.
	 */
	public byte[] getCommand() {
		try{
			// For name u and codes 111 and 222, the plain text is confirm, u, 111 and 222 joined
			// by tabs. Hex encoding it keeps those tabs from splitting the request's own fields.
			String reg	= "confirm\t"+name+"\t"+emailConfirmationCode+"\t"+smsConfirmationCode;
			// Each cp1251 byte becomes two hex digits, so a 20-byte text becomes a 40-character
			// field.
			return ("AlertsUserConfirmation\t" + TextUtil.encodeBytesToString(reg.getBytes("cp1251")) + "\r").getBytes();
		} catch (Exception e) {
			// getBytes with the cp1251 charset name throws UnsupportedEncodingException when that
			// charset is unavailable, and that lands here.
			cb.confirmationFailed("API exception occured in module UserConfirmationWorker. ="+e);
			finish();
			return null;
		}
	}


	
	public void reciveAnswer(byte[] byteArray) {
		int length = "fals".length();
		// An answer shorter than four bytes can't carry the "fals" or "true" prefix, so it is
		// treated as a failure.
		if (byteArray.length < length ){
			cb.confirmationFailed("strange error occured, answer from server is too small.");
			finish();
			return;
		}

		String s= new String(byteArray,0,length);
		if (s.startsWith("fals")){
			s= new String(byteArray);
			String sm[]= s.split("\t");
			if (sm.length < 2){
				cb.confirmationFailed("server refuses our request.");
			} else {
				cb.confirmationFailed(sm[1]);
			}
			finish();
			return ;
		} else
		if (s.startsWith("true")){
			// Only the success callback is guarded. A throw there is logged, and finish still
			// runs.
			try{
				cb.confirmationSuccessful();
			}catch(Exception e) {
				System.out.println("Warning: Your callback call(confirmationSuccessful) caused exception: "+e);
			}
			finish();
			return ;
		} else {
			cb.confirmationFailed("server sends not undenstandable answer:"+new String(byteArray));
			finish();
			return ;
		}
		
	}
	
	protected void finish(){
		api.jobFinishedRemoveItFromQueue(this);
	}

}
