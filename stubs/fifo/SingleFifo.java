/*
 * Stand-in for the outside fifo library's SingleFifo: a small working replacement, written for
 * this project, holding just what the alerts client calls.
 */
package fifo;

/**
 * One-slot hand-over between two threads.
 */
public class SingleFifo {

	private Object slot;
	private boolean full;

	/**
	 * Places an object in the slot, waiting while an earlier one has not been taken.
	 */
	public synchronized void placeObject(Object o) {
		while (full) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
		}
		slot = o;
		full = true;
		notifyAll();
	}

	/**
	 * Waits until an object is placed, then takes it out of the slot.
	 */
	public synchronized Object getObject() throws InterruptedException {
		while (!full) {
			wait();
		}
		Object o = slot;
		slot = null;
		full = false;
		notifyAll();
		return o;
	}
}
