/*
 * Keyed lock contract: tryLock takes a key and a millisecond value and reports success, and unlock
 * releases the key.
 */
package com.drarano.dview8.coreserver.base.lock;

public interface CoreServerLockService {
	boolean tryLock(String key, long millis);
	void unlock(String key);
}
