/*
 * Stand-in for the outside connection library's client connection: a small working replacement,
 * written for this project, that drives an ISimpleNetworkInterface over one TCP socket.
 */
package prime_tass.connect.client_api;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import prime_tass.connect.client_api.interf.ISimpleNetworkInterface;

/**
 * Connects to host and port, then on its own thread asks the interface for a command, writes it,
 * reads the answer up to the carriage return and hands it back, until closed.
 */
public class SimpleConnection {

	protected static final long IDLE_SLEEP_MS = 50;

	protected final Socket socket;
	protected final ISimpleNetworkInterface ni;
	protected volatile boolean running = true;

	public SimpleConnection(String host, int port, ISimpleNetworkInterface ni) throws IOException {
		this.socket = new Socket(host, port);
		this.ni = ni;
		Thread t = new Thread(this::run, "SimpleConnection_" + host + ":" + port);
		t.start();
	}

	protected void run() {
		try {
			OutputStream out = socket.getOutputStream();
			InputStream in = socket.getInputStream();
			while (running) {
				byte[] command = ni.getCommand();
				if (command == null) {
					Thread.sleep(IDLE_SLEEP_MS);
					continue;
				}
				out.write(command);
				out.flush();
				ByteArrayOutputStream answer = new ByteArrayOutputStream();
				int b;
				while ((b = in.read()) != '\r') {
					if (b < 0) throw new IOException("connection closed by the server");
					answer.write(b);
				}
				try {
					ni.reciveAnswer(answer.toByteArray());
				} catch (RuntimeException e) {
					System.out.println("SimpleConnection: answer handling failed: " + e);
				}
			}
		} catch (Exception e) {
			if (running) System.out.println("SimpleConnection stopped: " + e);
		}
		close();
	}

	public void close() {
		running = false;
		try {
			socket.close();
		} catch (IOException e) {
		}
	}
}
