package p.alerts.client_api;

/**
 * A fired copy of a news alert, as the server keeps it in the fire history and sends it as an
 * alert event. getLastFireEventDate tells when it fired.
 */
public class NewsFireAlert extends NewsAlert {

	public NewsFireAlert(byte[] bm)throws Exception{
		super(bm);
	}
}
