/*
 * Controls Windows services through the sc command, judging each result by searching its text
 * output for known state strings. getServiceStatus maps sc query output to "Not installed",
 * "Running", "Stop" or "Unknown". startService and stopService check that status first and send sc
 * start or sc stop through sendCMD only when needed. sendCMD uses the excultCMD overload that
 * returns an empty string on a non-zero exit code.
 */
package com.drarano.dview8.upgrade.cmd;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CMDUtil {

	/**
	 * exec cmd : sc query
	 * 
	 * @param serverName
	 * @return
	 */
	public static String getServiceStatus(String serverName) {

		// Empty output is retried up to 5 times at 2 s
		// intervals; the first non-empty output decides the result at once.
		for (int i = 0; i < 5; i++) { // 测试5次，休息2s
			String cmdRes = excultCMD(Arrays.asList("sc", "query", serverName), 1000 * 8);
			if (cmdRes != null && !cmdRes.trim().isEmpty()) {
				// An OpenService failure message in the output is reported as the service not
				// being installed.
				if (cmdRes.indexOf("EnumQueryServicesStatus:OpenService") > -1) {
					return "Not installed";
				} else if (cmdRes.indexOf("4  RUNNING") > -1) {
					return "Running";
				} else if (cmdRes.indexOf("1  STOPPED") > -1 || cmdRes.indexOf("3  STOP_PENDING") > -1
						|| cmdRes.indexOf("7  PAUSED") > -1) {
					return "Stop";
				}
				// 有输出但状态无法识别，不再重试
				return "Unknown";
			}

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return "Unknown";
	}

	/**
	 * exec cmd : sc start
	 * 
	 * @param serverName
	 * @return
	 */

	public static boolean startService(String serverName) {
		for (int i = 0; i < 5; i++) { // 测试5次，判断是否运行
			String statusString = getServiceStatus(serverName);
			if ("Running".equals(statusString)) {
				return true;
			}
			// A failed start returns an empty string here, so the round counts as unsuccessful and
			// the loop sleeps and retries, up to five rounds.
			String cmdRes = sendCMD("sc", "start", serverName);

			if (!cmdRes.trim().isEmpty() && (cmdRes.indexOf("4  RUNNING") > -1 || cmdRes.indexOf("已在运行中") > -1
					|| cmdRes.indexOf("already running") > -1)) {
				return true;
			}
			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}

	/**
	 * exec cmd : sc stop
	 * 
	 * @param serverName
	 * @return
	 */
	public static boolean stopService(String serverName) {

		for (int i = 0; i < 3; i++) { // 测试3次，判断是否停止
			String statusString = getServiceStatus(serverName);
			if ("Stop".equals(statusString)) {
				return true;
			}
			// Only a running service is sent sc stop; "Unknown" or "Not installed" just waits and
			// rechecks, so a missing service ends with false after three rounds.
			if ("Running".equals(statusString)) {
				String cmdRes = sendCMD("sc", "stop", serverName);

				// STOP_PENDING is accepted as success, without waiting for the service to reach
				// STOPPED.
				if (!cmdRes.trim().isEmpty()
						&& (cmdRes.indexOf("3  STOP_PENDING") > -1 || cmdRes.indexOf("STOPPED") > -1)) {
					return true;
				}
			}

			try {
				Thread.sleep(2000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return false;
	}
	
	/**
	 * 定义一个超时时间，单位毫秒
	 * 
	 * @param command
	 * @return
	 */
	public static String excultCMD(List<String> command, long timeOut) {

		LocalCommandExecutorService service = new LocalCommandExecutorServiceImpl();
		String[] commands = new String[command.size()];
		ExecuteResult result = service.executeCommand(command.toArray(commands), timeOut);

		// Unlike the overload below, the output is returned whatever the exit code, so error text
		// from sc query still reaches getServiceStatus.
		return result.getExecuteOut();

	}

	public static String excultCMD(List<String> command) {

		LocalCommandExecutorService service = new LocalCommandExecutorServiceImpl();
		String[] commands = new String[command.size()];
		ExecuteResult result = service.executeCommand(command.toArray(commands), 1000 * 8);// 超时时间
		// Callers treat the empty string as no usable result.
		if (result.getExitCode() == 0)
			return result.getExecuteOut();
		else
			return "";

	}
	
	/**
	 * The three strings become separate arguments, run with the fixed 8 s timeout.
	 */
	public static String sendCMD(String msg1, String msg2, String msg3) {
		List<String> command = new ArrayList<String>();
		command.add(msg1);
		command.add(msg2);
		command.add(msg3);

		return excultCMD(command);

	}

	
}
