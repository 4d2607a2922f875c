package p.alerts.client_api.workers;

import java.util.ArrayList;

import p.alerts.client_api.interf.IWorker;
import prime_tass.connect.client_api.interf.ISimpleNetworkInterface;

/**
 * Holds the workers of the API and is its network interface: the connection asks it for the next
 * command and hands back the answer, which goes to the worker whose command went out. A worker
 * leaves the pool when it finishes; one that stays after its answer (the events sink) goes to the
 * back, so that the others are served first. The connection's thread and the callers' threads
 * both use it.
 */
public class WorkersPool implements ISimpleNetworkInterface {

	protected final ArrayList<IWorker> workers = new ArrayList<IWorker>();
	protected IWorker waitingForAnswer;
	protected volatile boolean bVerbose;

	public synchronized void assignNewWorkerToThePool(IWorker w) {
		workers.add(w);
	}

	public synchronized void removeWorkersFromThePool(IWorker w) {
		workers.remove(w);
	}

	public void setVerbose(boolean turn) {
		bVerbose = turn;
	}

	/**
	 * @return the command of the first worker that has one, or null. A worker may finish while it
	 * is asked, so the workers are asked from a copy of the pool, outside its lock.
	 */
	public byte[] getCommand() {
		IWorker[] snapshot;
		synchronized (this) {
			snapshot = workers.toArray(new IWorker[0]);
		}
		for (IWorker w : snapshot) {
			byte[] command = w.getCommand();
			if (command != null) {
				synchronized (this) {
					waitingForAnswer = w;
				}
				if (bVerbose) System.out.println("AlertsSMSandMailAPI >> " + new String(command).trim());
				return command;
			}
		}
		return null;
	}

	public void reciveAnswer(byte[] answer) {
		IWorker w;
		synchronized (this) {
			w = waitingForAnswer;
			waitingForAnswer = null;
		}
		if (bVerbose) System.out.println("AlertsSMSandMailAPI << " + new String(answer));
		if (w == null) return;
		w.reciveAnswer(answer);
		synchronized (this) {
			if (workers.remove(w)) workers.add(w);
		}
	}
}
