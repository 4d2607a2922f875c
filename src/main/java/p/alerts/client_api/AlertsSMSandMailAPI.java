/*
 * Gives callers one asynchronous entry point for registering users, logging in and out, sending
 * SMS and e-mail, and creating, removing and downloading news and quote alerts and their fire-up
 * history. Each request method wraps its arguments, the caller's callback and a reference to this
 * API in a worker object, hands it to the shared WorkersPool and returns at once, so results
 * arrive only through the callback. Alert events are different: one sink worker joins the pool in
 * the constructor, and subscribeToAlertEvents attaches callbacks to that same object. The pool is
 * also what getNetworkInterface returns, and jobFinishedRemoveItFromQueue takes a worker back out
 * of it.
 */
package p.alerts.client_api;

import p.alerts.client_api.interf.IAlertEventsCallBack;
import p.alerts.client_api.interf.ICreateAlertCallBack;
import p.alerts.client_api.interf.IDownloadNewsAlertsCallBack;
import p.alerts.client_api.interf.IDownloadNewsFireAlertsHistoryCallBack;
import p.alerts.client_api.interf.IDownloadQuotesAlertsCallBack;
import p.alerts.client_api.interf.IDownloadQuotesFireAlertsHistoryCallBack;
import p.alerts.client_api.interf.IEMailCallBackListener;
import p.alerts.client_api.interf.ILoginCallbackListener;
import p.alerts.client_api.interf.ILogoutCallBackListener;
import p.alerts.client_api.interf.IRemoveAlertCallBack;
import p.alerts.client_api.interf.IRemoveFireAlertsHistory;
import p.alerts.client_api.interf.ISMSCallBackListener;
import p.alerts.client_api.interf.IUserRegConformationCallBack;
import p.alerts.client_api.interf.IUserRegistrationCallBackListener;
import p.alerts.client_api.interf.IWorker;
import p.alerts.client_api.workers.AlertEventsSinkWorker;
import p.alerts.client_api.workers.CreateNewsAlertWorker;
import p.alerts.client_api.workers.CreateQuotesAlertWorker;
import p.alerts.client_api.workers.DownloadActiveNewsAlerts;
import p.alerts.client_api.workers.DownloadActiveQuotesAlerts;
import p.alerts.client_api.workers.DownloadNewsFireAlertsHistory;
import p.alerts.client_api.workers.DownloadQutesFireAlertsHistory;
import p.alerts.client_api.workers.RemoveFireAlertsHistory;
import p.alerts.client_api.workers.RemoveNewsAlert;
import p.alerts.client_api.workers.RemoveQuotesAlert;
import p.alerts.client_api.workers.SendEmailWorker;
import p.alerts.client_api.workers.SendSMSWorker;
import p.alerts.client_api.workers.UserConfirmationWorker;
import p.alerts.client_api.workers.UserLoginWorker;
import p.alerts.client_api.workers.UserLogoutWorker;
import p.alerts.client_api.workers.UserRegistrationWorker;
import p.alerts.client_api.workers.WorkersPool;

import prime_tass.connect.client_api.interf.ISimpleNetworkInterface;

/**
 * AlertsSMSandMailAPI client API - klienta api used to create/modify/remove quotes and news alerts
 */
public class AlertsSMSandMailAPI
{
	/**
	 * Holds every queued worker and also serves as the network interface returned by
	 * getNetworkInterface, so pool and connection settings are one object.
	 */
	protected WorkersPool pool = new WorkersPool();
	protected boolean bVerbose;
	/**
	 * Created and added once in the constructor and never removed here; every alert-event
	 * subscription is attached to this single instance.
	 */
	protected AlertEventsSinkWorker eventsSink;

	/**
	 * Public marker value; it is the same text NewsAlert stores for an unset sound.
	 */
	public static final String NOT_SPECIFIED = "none";
	
	public enum SEND_STATUS { SENDED, RELAYED, FAILED };

	public enum ALERT_STATUS 
	{	
		OK, ERROR, WARNING, NOT_IDENTIFIED
	}; 
	
	/**
	 * AlertsSMSandMailAPI constructor
	 */
	public AlertsSMSandMailAPI()
	{
		// Verbosity is switched off before the sink worker is added, so the pool starts quiet
		// until setVerbose(true) is called.
		pool.setVerbose(false);
		bVerbose = false;
		
		//add 'sink' worker ...
		eventsSink = new AlertEventsSinkWorker();
		// Because the sink joins the pool during construction, subscribing to events needs no
		// separate start call.
		pool.assignNewWorkerToThePool( eventsSink );
		
		System.out.println("AlertsSMSandMailAPI v0.3.1 22.09.2016 ");
	}
	
	/**
	 * Turn on/off verbose mode.
	 * @param turn true - on verbose mode for console output and network debugging.
	 */
	public void setVerbose(boolean turn)
	{
		// The API flag and the pool flag are set together so getVerbose reports what the pool is
		// actually using.
		bVerbose=turn;
		pool.setVerbose(turn);
	}
	
	public boolean getVerbose() { return bVerbose;	}

	/**
	 * Registering user
	 * 
	 * @param userName
	 * @param pass
	 * @param phoneNumber
	 * @param email
	 * @param cb
	 */
	public void registerUser(String userName, String pass, String phoneNumber, String email, 
			IUserRegistrationCallBackListener cb)
	{
		// Returns before anything is sent; success or failure is reported only through cb.
		pool.assignNewWorkerToThePool(new UserRegistrationWorker(userName, pass, phoneNumber, email, cb, this));
	}

	public void performConfirmUserRegistration(String name,String emailConfirmationCode, String smsConfirmationCode, 
			IUserRegConformationCallBack cb)
	{
		pool.assignNewWorkerToThePool(new UserConfirmationWorker(name, emailConfirmationCode, smsConfirmationCode, cb, this));
	}
	
	public void login(String username, String password, ILoginCallbackListener cb)
	{
		pool.assignNewWorkerToThePool( new UserLoginWorker(username, password, cb, this));
	}
	
	public void logout(ILogoutCallBackListener cb)
	{
		pool.assignNewWorkerToThePool( new UserLogoutWorker(cb, this));	
	}
    
    public void sendSMS(String fromNumber, String to_phone_number, String text_sms, ISMSCallBackListener cb)
	{
    	pool.assignNewWorkerToThePool( new SendSMSWorker(fromNumber, to_phone_number, text_sms, cb, this));		
	}
    
    public void sendEMail(String fromEmail, String toEmail, String subject, String text, IEMailCallBackListener cb)
    {
    	pool.assignNewWorkerToThePool( new SendEmailWorker(fromEmail, toEmail, subject, text, cb, this));			
    }
    
    public void createNewsAlert(NewsAlert na, ICreateAlertCallBack cb) throws NotFullyInitilazedException
    {
    	// Validation runs synchronously in the caller's thread and throws before any worker is
    	// queued, so an alert missing a required key never reaches the pool.
    	na.checkForCorrectInitialization();
    	pool.assignNewWorkerToThePool( new CreateNewsAlertWorker(na, cb, this));			
    }
    
    public void removeNewsAlert(String id, IRemoveAlertCallBack cb)
    {
    	pool.assignNewWorkerToThePool( new RemoveNewsAlert(id, cb, this));	    	
    }
    
    public void createQuoteAlert(QuoteAlert qa, ICreateAlertCallBack cb) throws NotFullyInitilazedException
    {
    	// Same order as createNewsAlert: the alert is checked first and only queued if no
    	// exception is thrown.
    	qa.checkForCorrectInitialization();
    	pool.assignNewWorkerToThePool( new CreateQuotesAlertWorker(qa, cb, this));    			
    }
    
    public void removeQuoteAlert(String id, IRemoveAlertCallBack cb)
    {
    	pool.assignNewWorkerToThePool( new RemoveQuotesAlert(id, cb, this));    	
    }
    
    public void downloadActiveNewsAlerts(IDownloadNewsAlertsCallBack cb)
    {
    	pool.assignNewWorkerToThePool( new DownloadActiveNewsAlerts(cb, this));    	
    }
    
    public void downloadActiveQuotesAlerts(IDownloadQuotesAlertsCallBack cb)
    {
    	pool.assignNewWorkerToThePool( new DownloadActiveQuotesAlerts(cb, this));    	
    }
    
    public void subscribeToAlertEvents(IAlertEventsCallBack cb)
    {
    	// No worker is queued here; the callback is attached to the sink worker added in the
    	// constructor.
    	eventsSink.assignNewSink( cb);
    }
    
    public void getNewsFireAlertsHistory(int limit,IDownloadNewsFireAlertsHistoryCallBack cb)
    {
    	// limit is passed to the worker unchanged; this method applies no range check to it.
    	pool.assignNewWorkerToThePool( new DownloadNewsFireAlertsHistory(limit, cb, this));    	    	
    }
    
    public void getQuotesFireAlertsHistory(int limit, IDownloadQuotesFireAlertsHistoryCallBack cb)
    {
    	pool.assignNewWorkerToThePool( new DownloadQutesFireAlertsHistory(limit, cb, this));    	    	
    }
    
    public void removeFireAlertsHistory(String id[],IRemoveFireAlertsHistory cb)
    {
    	// The array of ids goes to the worker as one request rather than one worker per id.
    	pool.assignNewWorkerToThePool( new RemoveFireAlertsHistory(id, cb, this));    	    	
    }

	public void jobFinishedRemoveItFromQueue(IWorker w)
	{
		// A null worker is ignored, so callers may pass whatever reference they hold without a
		// check.
		if ( w == null) return;
		pool.removeWorkersFromThePool(w);
	}

	public ISimpleNetworkInterface getNetworkInterface() 
	{
		// Returns the pool itself, typed as ISimpleNetworkInterface, so callers share the same
		// object that runs the workers.
		return pool;
	}	
}
