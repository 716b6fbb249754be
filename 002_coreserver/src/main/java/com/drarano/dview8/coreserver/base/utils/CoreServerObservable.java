/*
 * Keeps a list of CoreServerObserver callbacks and, once setChanged() has been called, passes a
 * Task to each of them on the next notifyObservers call, in the manner of java.util.Observable.
 */
package com.drarano.dview8.coreserver.base.utils;

import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.utils.Utils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class CoreServerObservable {
	private static final Logger logger = LoggerFactory
			.getLogger(CoreServerObservable.class);
	private volatile boolean changed = false;
	private java.util.Vector<CoreServerObserver> observers;

	public CoreServerObservable() {
		observers = new java.util.Vector<CoreServerObserver>();
	}

	/**
	 * Null is rejected with NullPointerException, and an observer already present by equals() is
	 * not added a second time.
	 */
	public synchronized void addObserver(CoreServerObserver o) {
		if (o == null) {
			throw new NullPointerException();
		}

		if (!observers.contains(o)) {
			observers.addElement(o);
		}
	}

	public synchronized void deleteObserver(CoreServerObserver o) {
		observers.removeElement(o);
	}

	public void notifyObservers() {
		notifyObservers(null);
	}

	public void notifyObservers(Task task) {
		Object[] arrLocal;

		// The list is copied and the flag cleared under the lock, then the callbacks run outside
		// it; a second notify with no new setChanged() returns at once.
		synchronized (this) {
			if (!changed)
				return;
			arrLocal = observers.toArray();
			clearChanged();
		}

		// Walks the copy from the end, so the most recently added observer is called first; an
		// exception from one is logged and the rest still run.
		for (int i = arrLocal.length - 1; i >= 0; i--) {
			try {
				((CoreServerObserver) arrLocal[i]).handle(task);
			} catch (Exception e) {
				logger.error("Failed notifying observables(reason:{})",Utils.getErrorMsg(e));
			}
		}
	}

	public synchronized void deleteObservers() {
		observers.removeAllElements();
	}

	public synchronized void setChanged() {
		changed = true;
	}

	protected synchronized void clearChanged() {
		changed = false;
	}

	public synchronized boolean hasChanged() {
		return changed;
	}

	public synchronized int countObservers() {
		return observers.size();
	}
}
