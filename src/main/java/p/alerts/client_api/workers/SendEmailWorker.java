/*
 * Sends one email through the alerts server and reports the delivery status to an
 * IEMailCallBackListener. getCommand packs sender, recipient, subject and body into a
 * tab-separated command, and reciveAnswer maps the server's reply to a SEND_STATUS and a message.
 * All listener calls go through setStatusChange, which prints and swallows listener exceptions, so
 * each path still reaches finish and leaves the API queue.
 */
package p.alerts.client_api.workers;

import p.alerts.client_api.AlertsSMSandMailAPI;
import p.alerts.client_api.interf.IEMailCallBackListener;
import p.alerts.client_api.interf.IWorker;
import p.alerts.client_api.util.TextUtil;

/**
 * Sends an email message through the alerts server.
 */
public class SendEmailWorker implements  IWorker{

	protected String fromEmail,toEmail,subject,text;
	protected IEMailCallBackListener cb;
	protected AlertsSMSandMailAPI api;


	public SendEmailWorker(String fromEmail,String toEmail,String subject,String text, IEMailCallBackListener cb,AlertsSMSandMailAPI api) {
		super();
		this.fromEmail	= fromEmail;
		this.toEmail	= toEmail;
		this.subject	= subject;
		this.text 		= text;
		this.cb = cb;
		this.api = api;
	}




	public byte[] getCommand() {
		try{
			// Sender and recipient travel as one field: they are joined by a tab, cp1251-encoded
			// and passed through TextUtil, while subject and body are UTF-8 encoded separately,
			// giving three tab-separated fields after the command name.
			String reg="send\t"+fromEmail+"\t"+toEmail;
			String coded_subject= TextUtil.encodeBytesToString(subject.getBytes("UTF8"));
			String coded_text= TextUtil.encodeBytesToString(text.getBytes("UTF8"));

			return ("AlertsSendEmail\t" + TextUtil.encodeBytesToString(reg.getBytes("cp1251"))+"\t"+coded_subject+"\t"+coded_text+"\r").getBytes();
		} catch (Exception e) {
			// A null subject or text, or an encoding failure, lands here; the job is reported
			// FAILED and dequeued, and null is returned.
			setStatusChange(AlertsSMSandMailAPI.SEND_STATUS.FAILED,"API exception occured in module SendEmailWorker. ="+e);
			finish();
			return null;
		}
	}


	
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
			// For a reply of fals, a tab and then a reason, the reason field is passed on
			// unchanged, including anything after it up to the next tab.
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
				// After a failed lookup the status is null and matches none of these branches, so
				// the FAILED report is not doubled; any other constant gets no callback.
				if(status==AlertsSMSandMailAPI.SEND_STATUS.RELAYED){
					setStatusChange(status,"Email message is ralayed to upper server, can't track delivery.");
				} else
				if (status==AlertsSMSandMailAPI.SEND_STATUS.FAILED){
					setStatusChange(status,"Server failed to deliver email message.");
				} else
				if (status==AlertsSMSandMailAPI.SEND_STATUS.SENDED){
					setStatusChange(status,"Server indicates that message is sended to smtp server. ");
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
	
	protected void setStatusChange(AlertsSMSandMailAPI.SEND_STATUS status, String text) {
		try{
			cb.statusChange(status, text);
		}catch(Exception e) {
			System.out.println("Warning: Your callback call(statusChange) caused exception: "+e);
		}
	}

}
