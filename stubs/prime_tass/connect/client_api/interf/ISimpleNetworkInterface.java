/*
 * Stand-in for the outside connection library's ISimpleNetworkInterface: a small working
 * replacement, written for this project, holding just what the alerts client calls.
 */
package prime_tass.connect.client_api.interf;

/**
 * What a connection drives: it asks for the next command, sends it, and hands the answer back.
 */
public interface ISimpleNetworkInterface {

	/**
	 * @return the next request, ending in a carriage return, or null when there is none.
	 */
	public byte[] getCommand();

	/**
	 * @param answer the server's answer, without its closing carriage return.
	 */
	public void reciveAnswer(byte[] answer);
}
