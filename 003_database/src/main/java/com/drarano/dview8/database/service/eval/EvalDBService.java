package com.drarano.dview8.database.service.eval;

/**
 * Jobs run by name: a named lock shared by every server, the data merge of one action type and
 * the clean-up after the merges.
 */
public interface EvalDBService {

	/**
	 * Takes the lock name for acquirer for expires milliseconds. True when it was free, had
	 * expired or was already held by acquirer.
	 */
	boolean exeLockEval(String name, String acquirer, long expires);

	/**
	 * type: 1 hour to day, 2 day to week, 3 week to month, 4 month to quarter.
	 */
	void executeMergeEval(String actionType, int type);

	/**
	 * Takes no window or time; the cut-off follows from the current time.
	 */
	void removeDate();
}
