/*
 * Sends one SMS through the alerts server and reports the outcome to an ISMSCallBackListener as a
 * SEND_STATUS with a message. getCommand builds the request, reciveAnswer interprets the
 * tab-separated reply, and finish removes the worker from the API queue on every branch. Listener
 * calls are wrapped by setStatusChange, so an exception thrown there is printed and the job still
 * ends.
 */
package p.alerts.client_api.workers;

import p.alerts.client_api.AlertsSMSandMailAPI;
import p.alerts.client_api.interf.ISMSCallBackListener;
import p.alerts.client_api.interf.IWorker;
import p.alerts.client_api.util.TextUtil;

public class SendSMSWorker implements  IWorker{

	protected String fromNumber,to_phone_number,text_sms;
	protected ISMSCallBackListener cb;
	protected AlertsSMSandMailAPI api;


	public SendSMSWorker(String fromNumber,String to_phone_number,String text_sms, ISMSCallBackListener cb,AlertsSMSandMailAPI api) {
		super();
		this.fromNumber = fromNumber;
		this.to_phone_number = to_phone_number;
		this.text_sms = text_sms;
		this.cb = cb;
		this.api = api;
	}

	@Override
	public byte[] getCommand() {
		try{
			String text	= TextUtil.encodeBytesToString(text_sms.getBytes("UTF8"));
			// Sender and recipient are tab-joined, cp1251-encoded and TextUtil-encoded as one
			// field, and the text is UTF-8 encoded as a second field; the command is AlertsSendSMS
			// and these two fields, separated by tabs and ended by a carriage return.
			String reg	="send\t"+fromNumber+"\t"+to_phone_number;
			return ("AlertsSendSMS\t" + TextUtil.encodeBytesToString(reg.getBytes("cp1251"))+"\t" +text + "\r").getBytes();
		} catch (Exception e) {
			setStatusChange(AlertsSMSandMailAPI.SEND_STATUS.FAILED,"API exception occured in module UserLoginWorker. ="+e);
			finish();
			return null;
		}
	}



	
	/**
	 * Answers under four bytes fail at once; otherwise the first four bytes, decoded with the
	 * platform charset, choose fals, true or an unknown answer.
	 */
	public void reciveAnswer(byte[] byteArray) {
		int length = "fals".length();
		if (byteArray.length < length ){
			setStatusChange(AlertsSMSandMailAPI.SEND_STATUS.FAILED,"strange error occured, answer from server is too small.");
			finish();
			return;
		}

		String s= new String(byteArray,0,length);
		if (s.startsWith("fals")){
			s= new String(byteArray);
			String sm[]= s.split("\t");
			if (sm.length < 2){
				setStatusChange(AlertsSMSandMailAPI.SEND_STATUS.FAILED,"server refuses our request.");
			} else {
				setStatusChange(AlertsSMSandMailAPI.SEND_STATUS.FAILED,sm[1]);
			}
			finish();
			return ;
		} else
		if (s.startsWith("true")){
			s= new String(byteArray);
			String sm[]= s.split("\t");
			if (sm.length < 2){
				setStatusChange(AlertsSMSandMailAPI.SEND_STATUS.FAILED,"can't understand server answer.");
			} else {
				// The second field is the name of a SEND_STATUS constant, read without its line end.
				// A name the API doesn't know is reported as FAILED, and the job still ends.
				AlertsSMSandMailAPI.SEND_STATUS status = null;
				try {
					status = AlertsSMSandMailAPI.SEND_STATUS.valueOf(sm[1].trim());
				} catch (IllegalArgumentException e) {
					setStatusChange(AlertsSMSandMailAPI.SEND_STATUS.FAILED,"server sends not undenstandable answer:"+s);
				}
				// After a failed lookup the status is null, so none of these branches match and
				// FAILED is reported only once.
				if(status==AlertsSMSandMailAPI.SEND_STATUS.RELAYED){
					setStatusChange(status,"SMS message is ralayed to upper server, can't track delivery.");
				} else
				if (status==AlertsSMSandMailAPI.SEND_STATUS.FAILED){
					setStatusChange(status,"Server failed to deliver message.");
				} else
				if (status==AlertsSMSandMailAPI.SEND_STATUS.SENDED){
					// SENDED means the message was handed to the GSM network, not that the
					// recipient received it.
					setStatusChange(status,"Server indicates that message is sended to GSM network. (not recipient recive) ");
				}
			}
			finish();
			return ;
		} else {
			setStatusChange(AlertsSMSandMailAPI.SEND_STATUS.FAILED,"server sends not undenstandable answer:"+new String(byteArray));
			finish();
			return ;
		}
		
	}

	protected void finish(){
		api.jobFinishedRemoveItFromQueue(this);
	}
	
	/**
	 * Keeps listener exceptions inside the worker so that the calling branch goes on to finish.
	 */
	protected void setStatusChange(AlertsSMSandMailAPI.SEND_STATUS status, String text) {
		try{
			cb.statusChange(status, text);
		}catch(Exception e) {
			System.out.println("Warning: Your callback call(statusChange) caused exception: "+e);
		}
	}

}
