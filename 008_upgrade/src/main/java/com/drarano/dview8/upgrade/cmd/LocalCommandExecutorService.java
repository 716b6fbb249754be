package com.drarano.dview8.upgrade.cmd;

/**
 * Runs commands as processes on the local machine, each bounded by a timeout.
 */
public interface LocalCommandExecutorService {

	/**
	 * Runs the command on this machine and waits for it at most timeout milliseconds.
	 */
	ExecuteResult executeCommand(String[] command, long timeout);
}
