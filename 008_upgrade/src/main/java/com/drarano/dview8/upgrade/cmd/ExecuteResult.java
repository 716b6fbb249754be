package com.drarano.dview8.upgrade.cmd;

/**
 * What a local command left behind: its exit code and its output.
 */
public class ExecuteResult {

	/**
	 * Set from the process exit value, or -1 when the command timed out or could not be started.
	 */
	private int exitCode;

	private String executeOut;

	public ExecuteResult(int exitCode, String executeOut) {
		this.exitCode = exitCode;
		this.executeOut = executeOut;
	}

	public int getExitCode() {
		return exitCode;
	}

	public String getExecuteOut() {
		return executeOut;
	}
}
