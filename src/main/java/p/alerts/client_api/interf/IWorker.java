package p.alerts.client_api.interf;

/**
 * One request of the API. The pool asks it for its command, sends it to the server and hands the
 * server's answer back to it.
 */
public interface IWorker {

	/**
	 * @return the request line ending in a carriage return, or null when there is nothing to send.
	 */
	public byte[] getCommand();

	public void reciveAnswer(byte[] byteArray);
}
