/*
 * Wraps the callback-based AlertsSMSandMailAPI in news and quote alert operations that each end by
 * handing the caller a freshly downloaded list. Each public Async method puts a Runnable on a
 * queue drained by one daemon worker thread, so operations run one at a time in the order they
 * were submitted. On the worker, protected helpers start an API call and pass it a callback that
 * puts either a result or a failure marker into a new SingleFifo, then wait on that SingleFifo for
 * the value. Failures reach the IExtensionOperation through operationFailed from inside the API
 * callbacks. Success is reported by the async wrapper with the list fetched after the change.
 */
package p.alerts.client_api.extension;

import fifo.SingleFifo;

import java.util.Arrays;
import java.util.concurrent.LinkedBlockingQueue;

import p.alerts.client_api.AlertsSMSandMailAPI;
import p.alerts.client_api.NewsAlert;
import p.alerts.client_api.NewsFireAlert;
import p.alerts.client_api.NotFullyInitilazedException;
import p.alerts.client_api.QuoteAlert;
import p.alerts.client_api.QuotesFireAlert;
import p.alerts.client_api.interf.ICreateAlertCallBack;
import p.alerts.client_api.interf.IDownloadNewsAlertsCallBack;
import p.alerts.client_api.interf.IDownloadNewsFireAlertsHistoryCallBack;
import p.alerts.client_api.interf.IDownloadQuotesAlertsCallBack;
import p.alerts.client_api.interf.IDownloadQuotesFireAlertsHistoryCallBack;
import p.alerts.client_api.interf.ILoginCallbackListener;
import p.alerts.client_api.interf.IRemoveAlertCallBack;
import p.alerts.client_api.interf.IRemoveFireAlertsHistory;

public class AlertsExtensionAPI {

	/**
	 * The callback-based client that every helper drives; the async methods only touch it from the
	 * worker thread.
	 */
	protected AlertsSMSandMailAPI api;
	/**
	 * Unbounded queue of pending operations, so add never blocks the caller, while take on the
	 * worker waits whenever it is empty.
	 */
	protected LinkedBlockingQueue<Runnable> queue;
	
	/**
	 * Markers that callbacks place in a SingleFifo; helpers compare results with equals, so the
	 * new String copies made in the remove helpers still match.
	 */
	protected static final String SUCCESS = "SUCCESS";
	protected static final String FAILED = "FAILED";
	
	public AlertsExtensionAPI(AlertsSMSandMailAPI api) {
		System.out.println("AlertsExtensionAPI v.0.3 19.09.2016");
		this.api = api;
		queue = new LinkedBlockingQueue<>();
		
		// A single worker runs queued tasks one at a time in submission order. Each sync helper
		// blocks this thread until its callback answers, so a slow reply delays every later task.
		// The thread is a daemon, so it doesn't keep the JVM alive once the caller's threads end.
		Thread t = new Thread("AlertsExtensionAPI_Thread"){
			public void run() {
				while( true ) {
					try {
						// An InterruptedException from take is caught below like any other
						// exception, and the loop goes back to waiting.
						Runnable r = queue.take();
						r.run();
					} catch (Exception e) {
						// A task's exception is printed and swallowed so the worker survives; that
						// task's callback hears nothing further unless a failure was already
						// reported.
						System.out.println("AlertsExtensionAPI exception occured: " + e);
					}					
				}
			}
		};
		t.setDaemon(true);
		t.start();
			
	}
	
	/**
	 * ret is the active list after create-then-remove, or null when a step failed; in that case
	 * operationFailed already fired inside the failing helper, or nothing fired if the wait was
	 * interrupted.
	 */
	public void updateAlertAsync(final NewsAlert na, final IExtensionOperation<NewsAlert> cb) {
		Runnable r = new Runnable(){
			public void run() {
				NewsAlert []ret = updateNewsAlertSync(na, cb);
				if( ret != null ) cb.operationSucceed(ret);
			}
		};
		queue.add(r);
	}
	
	/**
	 * On success na carries the server's new ID before the list is fetched and reported.
	 */
	public void createAlertAsync(final NewsAlert na, final IExtensionOperation<NewsAlert> cb) {
		Runnable r = new Runnable(){
			public void run() {
				NewsAlert []ret = createNewsAlertSync(na, cb);
				if( ret != null ) cb.operationSucceed(ret);
			}
		};
		queue.add(r);
	}
	
	/**
	 * Every ID is tried even after a failed removal; each failure fires operationFailed and the
	 * list is still downloaded, so cb can get several failures followed by a success.
	 */
	public void removeNewsAlertsAsync(final String []ids, final IExtensionOperation<NewsAlert> cb) {
		Runnable r = new Runnable(){
			public void run() {
				NewsAlert []ret = removeNewsAlertSync(ids, cb);
				if( ret != null ) cb.operationSucceed(ret);
			}
		};
		queue.add(r);
	}
	
	/**
	 * The history is fetched whatever the removal result, with limit passed through unchanged, so
	 * cb may hear operationFailed and then operationSucceed in one task.
	 */
	public void removeNewsFireAlertsAsync(final int limit, final String []ids, final IExtensionOperation<NewsFireAlert> cb) {
		Runnable r = new Runnable(){
			public void run() {
				removeFireAlertHist(ids, cb);
				NewsFireAlert []ret = downloadFireNewsAlerts(limit, cb);
				if( ret != null ) cb.operationSucceed(ret);
			}
		};
		queue.add(r);
	}
	
	// quotes
	public void updateAlertAsync(final QuoteAlert qa, final IExtensionOperation<QuoteAlert> cb) {
		// The quote overloads mirror the news ones step for step, calling the quote helpers and
		// reporting QuoteAlert or QuotesFireAlert arrays.
		Runnable r = new Runnable(){
			public void run() {
				QuoteAlert []ret = updateQuotesAlertSync(qa, cb);
				if( ret != null ) cb.operationSucceed(ret);
			}
		};
		queue.add(r);
	}
	
	public void createAlertAsync(final QuoteAlert qa, final IExtensionOperation<QuoteAlert> cb) {
		Runnable r = new Runnable(){
			public void run() {
				QuoteAlert []ret = createQuotesAlertSync(qa, cb);
				if( ret != null ) cb.operationSucceed(ret);
			}
		};
		queue.add(r);
	}
	
	public void removeQuotesAlertsAsync(final String []ids, final IExtensionOperation<QuoteAlert> cb) {
		Runnable r = new Runnable(){
			public void run() {
				QuoteAlert []ret = removeQuotesAlertSync(ids, cb);
				if( ret != null ) cb.operationSucceed(ret);
			}
		};
		queue.add(r);
	}
	
	public void removeQuotesFireAlertsAsync(final int limit, final String []ids, final IExtensionOperation<QuotesFireAlert> cb) {
		Runnable r = new Runnable(){
			public void run() {
				removeFireAlertHist(ids, cb);
				QuotesFireAlert []ret = downloadFireQuotesAlerts(limit, cb);
				if( ret != null ) cb.operationSucceed(ret);
			}
		};
		queue.add(r);
	}
	
	protected NewsAlert []updateNewsAlertSync(final NewsAlert na, final IExtensionOperation<NewsAlert> cb) {
		// An update is a fresh create followed by a removal of the old alert, not an in-place
		// edit. If creation fails, the old alert stays and na keeps its ID. If removal then
		// fails, both alerts stay. A successful update leaves na with a new ID.
		String oldId = na.getAlertID();
		// na is sent under the placeholder ID none rather than its old ID.
		na.setAlertID("none");
		String result = createNewsAlert(na, cb);
		if( result.equals(FAILED) ) { na.setAlertID(oldId); return null; }
		na.setAlertID(result);
		// Example: na held A7 and creation returned B2, so na now holds B2 and A7 is removed here.
		// An interrupted wait returns a third string, which the FAILED check below lets through to
		// the download.
		result = removeNewsAlert(oldId, cb);
		if( result.equals(FAILED) ) return null;
		
		NewsAlert []alerts = downloadActiveNewsAlerts(cb);
		return alerts;
	}
	
	protected NewsAlert []createNewsAlertSync(final NewsAlert na, final IExtensionOperation<NewsAlert> cb) {
		// Any ID already on na is dropped before sending, so creating from an existing alert makes
		// a copy with its own ID.
		na.setAlertID("none");
		String result = createNewsAlert(na, cb);
		// On failure na keeps the none placeholder.
		if( result.equals(FAILED) ) return null;
		na.setAlertID(result);
		
		NewsAlert []alerts = downloadActiveNewsAlerts(cb);
		return alerts;
	}
	
	/**
	 * A null ids array throws NullPointerException in this loop, which the worker prints; an empty
	 * array removes nothing and just returns the current list.
	 */
	protected NewsAlert []removeNewsAlertSync(final String []ids, final IExtensionOperation<NewsAlert> cb) {
		for( String id : ids ) {
			removeNewsAlert(id, cb);
		}
		NewsAlert []alerts = downloadActiveNewsAlerts(cb);
		return alerts;
	}
	
	protected QuoteAlert []updateQuotesAlertSync(final QuoteAlert qa, final IExtensionOperation<QuoteAlert> cb) {
		// Same create-then-remove as the news update: a failed create restores the old ID, and a
		// failed removal leaves both alerts with qa on the new ID.
		String oldId = qa.getAlertID();
		qa.setAlertID("none");
		String result = createQuotesAlert(qa, cb);
		if( result.equals(FAILED) ) { qa.setAlertID(oldId); return null; }
		qa.setAlertID(result);
		result = removeQuotesAlert(oldId, cb);
		if( result.equals(FAILED) ) return null;
		
		QuoteAlert []alerts = downloadActiveQuotesAlerts(cb);
		return alerts;
	}
	
	protected QuoteAlert []createQuotesAlertSync(final QuoteAlert qa, final IExtensionOperation<QuoteAlert> cb) {
		qa.setAlertID("none");
		String result = createQuotesAlert(qa, cb);
		if( result.equals(FAILED) ) return null;
		qa.setAlertID(result);
		
		QuoteAlert []alerts = downloadActiveQuotesAlerts(cb);
		return alerts;
	}
	
	/**
	 * Same loop rules as the news removal: failures are reported but don't stop the later IDs or
	 * the final download.
	 */
	protected QuoteAlert []removeQuotesAlertSync(final String []ids, final IExtensionOperation<QuoteAlert> cb) {
		for( String id : ids ) {
			removeQuotesAlert(id, cb);
		}
		QuoteAlert []alerts = downloadActiveQuotesAlerts(cb);
		return alerts;
	}
	
	//block until complete
	protected String removeNewsAlert(String id, final IExtensionOperation<NewsAlert> ecb) {
		// A new SingleFifo per call pairs this wait with only this callback, so replies to other
		// calls can't be picked up here.
		final SingleFifo sf = new SingleFifo();
		IRemoveAlertCallBack cb_remove = new IRemoveAlertCallBack(){

			@Override
			public void removeAlertSuccessful() {
				System.out.println("Alert Removal Successful");
				synchronized(sf) {
					sf.placeObject( new String(SUCCESS) );
				}
			}

			@Override
			public void removeAlertFailed(String reason) {
				System.out.println("Alert Remove Failed: " + reason);
				// The failure goes to ecb before the marker is placed, so the caller hears of it
				// before this helper returns FAILED.
				if( ecb != null ) ecb.operationFailed(reason);
				synchronized(sf) {
					sf.placeObject( new String(FAILED) );
				}
			}};
		api.removeNewsAlert(id, cb_remove);
		try {
			String result = (String)sf.getObject();
			return result;
		} catch (InterruptedException ex) {
		}
		
		// An interrupted wait returns a string equal to neither SUCCESS nor FAILED and reports
		// nothing to ecb.
		return "Operation interrupted.";
	}
	
	//blocks until complete
	protected String createNewsAlert(NewsAlert na, final IExtensionOperation<NewsAlert> ecb) {
		final SingleFifo sf = new SingleFifo();
		
		ICreateAlertCallBack cb = new ICreateAlertCallBack(){

			@Override
			public void alertCreationSuccessful(String id) {
				System.out.println("alert Creation Successful, please assign this id=" + id);
				synchronized(sf){
					// The server ID itself is the success result, so callers can tell success from
					// failure only by comparing with FAILED.
					sf.placeObject( id );
				}
			}

			@Override
			public void alertCreationFailed(String reason) {
				System.out.println("alert Creation FAILED!, reason=" + reason);
				if( ecb != null ) ecb.operationFailed(reason);
				synchronized(sf){
					sf.placeObject( FAILED );
				}
			}};
		
			// This exception is thrown synchronously, before any callback, so FAILED is returned
			// at once without waiting on sf.
			try {
				api.createNewsAlert(na, cb);	
			} catch (NotFullyInitilazedException ex) {
				System.out.println("NotFullyInitilazedException: " + ex);
				ecb.operationFailed(ex.getMessage());
				return FAILED;
			}
			
			try {
				String result = (String) sf.getObject();
				return result;
			} catch (InterruptedException ex) {
				System.out.println("Operation interrupted");
			}

			// Reached only after an interrupted wait; it counts as FAILED but ecb is not told.
			return FAILED;
	}
	
	// blocks until complete
	protected NewsAlert [] downloadActiveNewsAlerts(final IExtensionOperation<NewsAlert> ecb) {
		final SingleFifo sf = new SingleFifo();
		
		IDownloadNewsAlertsCallBack cb = new IDownloadNewsAlertsCallBack(){

			@Override
			public void alertsDownloaded(NewsAlert[] na) {
				System.out.println( na.length + " news alerts arrived");
				synchronized(sf){
					// The array is placed as delivered; only the failure branch places a String,
					// which is how the reader below tells the two apart.
					sf.placeObject(na);
				}				
			}

			@Override
			public void alertsDownloadFailed(String reason) {
				System.out.println("active news alert download FAILED!, reason=" + reason);
				if( ecb != null ) ecb.operationFailed(reason);
				synchronized(sf){
					sf.placeObject( FAILED );
				}
			}			
		};
		
		api.downloadActiveNewsAlerts(cb);
		try {
			Object result = sf.getObject();
			// Failure, and also interruption, both return null, which the async wrappers read as
			// "do not report success".
			if( result instanceof String ) return null;
			else return (NewsAlert[]) result;
		} catch (InterruptedException ex) {
			System.out.println("Operation interrupted");
		}

		return null;
	}	
	
	// blocks until complete
	protected boolean performLogin(String login, String pass, final IExtensionOperation<NewsAlert> ecb) {
		
		// Returns true only after loginSuccessful; loginOperationFailed or an interrupted wait
		// gives false.
		final SingleFifo sf = new SingleFifo();
		
		ILoginCallbackListener cb_login = new ILoginCallbackListener() {
			
			@Override
			public void loginSuccessful() {
				System.out.println("login Successful!");
				synchronized(sf){
					sf.placeObject( new Boolean(true) );
				}
			}
			
			@Override
			public void loginOperationFailed(String reason) {
				System.out.println(reason);
				if( ecb != null ){
					ecb.operationFailed(reason);
				}
				synchronized(sf){
					sf.placeObject( new Boolean(false) );
				}
			}
		};
		
		api.login(login, pass, cb_login);
		
		try {
			// The callbacks only ever place a Boolean here, so the cast holds for both outcomes.
			Boolean result = (Boolean) sf.getObject();
			return result.booleanValue();
		} catch (InterruptedException ex) {
			System.out.println("Operation interrupted");
		}
		return false;
	}	
	
	/**
	 * The wildcard ecb type lets both the news and the quote fire-alert flows share this helper.
	 */
	protected String removeFireAlertHist(final String []ids, final IExtensionOperation<?> ecb) {
		final SingleFifo sf = new SingleFifo();
		
		IRemoveFireAlertsHistory cb_remove = new IRemoveFireAlertsHistory(){

			@Override
			public void removalWasSuccessful() {
				// A null ids array is only shown as all in this message; the array itself is
				// passed to the API unchanged.
				System.out.println("Alert Removal Successful id="+ (ids != null ? Arrays.toString(ids) : "all"));
				synchronized(sf) {
					sf.placeObject( new String(SUCCESS) );
				}
			}

			@Override
			public void removalFailed(String reason) {
				System.out.println("Alert Remove Failed: " + reason);
				if( ecb != null ) ecb.operationFailed(reason);
				synchronized(sf) {
					sf.placeObject( new String(FAILED) );
				}
			}};
		api.removeFireAlertsHistory(ids, cb_remove);
		try {
			String result = (String)sf.getObject();
			return result;
		} catch (InterruptedException ex) {
		}
		
		// As with the alert removals, interruption yields a third string; the fire-alert async
		// methods ignore this return value anyway.
		return "Operation interrupted.";
	}	
	
	// blocks until complete
	protected NewsFireAlert [] downloadFireNewsAlerts(int limit, final IExtensionOperation<NewsFireAlert> ecb) {
		final SingleFifo sf = new SingleFifo();
		
		IDownloadNewsFireAlertsHistoryCallBack cb = new IDownloadNewsFireAlertsHistoryCallBack(){

			@Override
			public void newsFireAlertsHistoryArrived(NewsFireAlert[] na) {
				System.out.println( na.length + " news alerts arrived");
				synchronized(sf){
					sf.placeObject(na);
				}				
			}

			@Override
			public void failedToDownload(String reason) {
				System.out.println("active news alert download FAILED!, reason=" + reason);
				if( ecb != null ) ecb.operationFailed(reason);
				synchronized(sf){
					sf.placeObject( FAILED );
				}
			}			
		};
		
		// The result is the history array, or null after a failure or an interrupted wait, with
		// the same String test as the active-list download.
		api.getNewsFireAlertsHistory(limit, cb);
		try {
			Object result = sf.getObject();
			if( result instanceof String ) return null;
			else return (NewsFireAlert[]) result;
		} catch (InterruptedException ex) {
			System.out.println("Operation interrupted");
		}

		return null;
	}	
	
	// blocks until complete
	protected QuoteAlert [] downloadActiveQuotesAlerts(final IExtensionOperation<QuoteAlert> ecb) {
		final SingleFifo sf = new SingleFifo();
		
		IDownloadQuotesAlertsCallBack cb = new IDownloadQuotesAlertsCallBack(){

			@Override
			public void alertsDownloaded(QuoteAlert[] qa) {
				System.out.println( qa.length + " quotes alerts arrived");
				synchronized(sf){
					sf.placeObject(qa);
				}				
			}

			@Override
			public void alertsDownloadFailed(String reason) {
				System.out.println("active quotes alert download FAILED!, reason=" + reason);
				if( ecb != null ) ecb.operationFailed(reason);
				synchronized(sf){
					sf.placeObject( FAILED );
				}
			}			
		};
		
		// Quote counterpart of the active news download: a String in the fifo means failure and
		// becomes null.
		api.downloadActiveQuotesAlerts(cb);
		try {
			Object result = sf.getObject();
			if( result instanceof String ) return null;
			else return (QuoteAlert[]) result;
		} catch (InterruptedException ex) {
			System.out.println("Operation interrupted");
		}

		return null;
	}		
	
	// blocks until complete
	protected QuotesFireAlert [] downloadFireQuotesAlerts(int limit, final IExtensionOperation<QuotesFireAlert> ecb) {
		final SingleFifo sf = new SingleFifo();
		
		IDownloadQuotesFireAlertsHistoryCallBack cb = new IDownloadQuotesFireAlertsHistoryCallBack(){

			@Override
			public void quotesFireAlertsHistoryArrived(QuotesFireAlert[] qa) {
				System.out.println( qa.length + " quotes alerts arrived");
				synchronized(sf){
					sf.placeObject(qa);
				}				
			}

			@Override
			public void failedToDownload(String reason) {
				System.out.println("active quotes alert download FAILED!, reason=" + reason);
				if( ecb != null ) ecb.operationFailed(reason);
				synchronized(sf){
					sf.placeObject( FAILED );
				}
			}			
		};
		
		// limit goes to the quote history query unchanged; the outcome handling matches the news
		// history download.
		api.getQuotesFireAlertsHistory(limit, cb);
		try {
			Object result = sf.getObject();
			if( result instanceof String ) return null;
			else return (QuotesFireAlert[]) result;
		} catch (InterruptedException ex) {
			System.out.println("Operation interrupted");
		}

		return null;
	}		
	
	//blocks until complete
	protected String createQuotesAlert(QuoteAlert qa, final IExtensionOperation<QuoteAlert> ecb) {
		// Same contract as the news create: the new ID on success, FAILED on an API failure, a
		// not-initialized exception or an interrupt.
		final SingleFifo sf = new SingleFifo();
		
		ICreateAlertCallBack cb = new ICreateAlertCallBack(){

			@Override
			public void alertCreationSuccessful(String id) {
				System.out.println("alert Creation Successful, please assign this id=" + id);
				synchronized(sf){
					sf.placeObject( id );
				}
			}

			@Override
			public void alertCreationFailed(String reason) {
				System.out.println("alert Creation FAILED!, reason=" + reason);
				if( ecb != null ) ecb.operationFailed(reason);
				synchronized(sf){
					sf.placeObject( FAILED );
				}
			}};
		
			try {
				api.createQuoteAlert(qa, cb);	
			} catch (NotFullyInitilazedException ex) {
				System.out.println("NotFullyInitilazedException: " + ex);
				ecb.operationFailed(ex.getMessage());
				return FAILED;
			}
			
			try {
				String result = (String) sf.getObject();
				return result;
			} catch (InterruptedException ex) {
				System.out.println("Operation interrupted");
			}

			return FAILED;
	}
	
	//block until complete
	protected String removeQuotesAlert(String id, final IExtensionOperation<QuoteAlert> ecb) {
		// Same contract as the news removal: SUCCESS, FAILED, or the interruption string, with ecb
		// told only on an API failure.
		final SingleFifo sf = new SingleFifo();
		IRemoveAlertCallBack cb_remove = new IRemoveAlertCallBack(){

			@Override
			public void removeAlertSuccessful() {
				System.out.println("Alert Removal Successful");
				synchronized(sf) {
					sf.placeObject( new String(SUCCESS) );
				}
			}

			@Override
			public void removeAlertFailed(String reason) {
				System.out.println("Alert Remove Failed: " + reason);
				if( ecb != null ) ecb.operationFailed(reason);
				synchronized(sf) {
					sf.placeObject( new String(FAILED) );
				}
			}};
		api.removeQuoteAlert(id, cb_remove);
		try {
			String result = (String)sf.getObject();
			return result;
		} catch (InterruptedException ex) {
		}
		
		return "Operation interrupted.";
	}

}
