package com.drarano.dview8.common.utils.cli;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.utils.IpPing;
import com.drarano.dview8.common.utils.LogPrintUtils;
import com.drarano.dview8.common.utils.Utils;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.net.telnet.TelnetClient;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CliUtils {
	private static final Logger log = LoggerFactory.getLogger(CliUtils.class);

	private static List<String> loginPrompt = Lists.newArrayList("username:", "login:");
	private static List<String> passwordPrompt = Lists.newArrayList("password:");
	private static List<String> commandPrompt = Lists.newArrayList("#", ">", "$");
	// key user + ip + userid
	private static Map<String, Credit> creditCache = new HashMap<>(40);
	private static Map<String, TelnetConnection> telnetConnectionCache = new HashMap<>(20);
	private static Map<String, TelnetUtilsPro> telnetConnectionCache2 = new HashMap<>(20);
	private static Map<String, SshConnection> sshConnectionCache = new HashMap<>(20);

	/**
	 * 指令执行
	 */
	public String executeCli(String deviceType, String command, String ip, Credit credit) {
		try {
			// cli command be fix message
			command = new String(command.getBytes("UTF-8"), "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			log.error("Execption to encode command", ex);
		}

		if (LogPrintUtils.LogCliTelnet) {
			log.info("[CLI @ {}] execute cli.\nip:{}\n" + "command:\"{}\"\n" + "credit:{}", credit.getProtocol(), ip,
					command, Utils.obj2JsonStr(credit));
		}

		String lg = credit.getLoginPrompt();
		if (!Utils.isEmpty(lg) && !loginPrompt.contains(lg)) {
			loginPrompt.add(lg);
		}
		String ps = credit.getPasswordPrompt();
		if (!Utils.isEmpty(ps) && !passwordPrompt.contains(ps)) {
			passwordPrompt.add(ps);
		}

		List<String> cmds = credit.getCommandPrompts();
		if (!Utils.isEmpty(cmds)) {
			cmds.forEach(cmd -> {
				if (!Utils.isEmpty(cmd)) {
					commandPrompt.add(cmd);
				}
			});

			commandPrompt = commandPrompt.stream().distinct().collect(Collectors.toList());
		}

		String result = null;
		if ("SSH".equalsIgnoreCase(credit.getProtocol())) {
			result = executeSsh(deviceType, command, ip, credit);
		} else {
			result = executeTelent2(deviceType, command, ip, credit);
		}
		return result;
	}

	// 获取连接/新建连接，执行命令，返回结果
	private String executeTelent2(String deviceType, String command, String ip, Credit credit) {
		if (LogPrintUtils.LogCliTelnet) {
			log.info("[Telnet.Command] ip:{},command:\"{}\",credit:{}", ip, command, Utils.obj2JsonStr(credit));
		}
		String userName = credit.getUserName();
		String password = credit.getPassword();

		int port = credit.getPort();
		String telnetId = userName + ip + credit.getUserId();
		if (!compareLastCredit(telnetId, credit)) {
			clearTelentConnection2(telnetId);
		}

		if ("logout".equals(command) || "disconnect".equals(command)) {
			String result = "Connection closed by foreign host.";
			if ("disconnect".equals(command)) {
				result = "Connection disconnected successfully.";
			}
			clearTelentConnection2(telnetId);
			return result;
		}

		TelnetUtilsPro telnetUtilsPro = findTelnetConnection2(telnetId);
		List<String> results = Lists.newArrayList();
		boolean first = false;
		try {
			if (telnetUtilsPro != null && telnetUtilsPro.isconnected()) {
				results.addAll(telnetUtilsPro.waitForResult(command));

				// send a ^C to free the screen out
				sendEndPingCmd(command, telnetUtilsPro);
			} else {
				telnetUtilsPro = new TelnetUtilsPro(ip, port);

				long connectTime = System.currentTimeMillis();
				telnetUtilsPro.setConnectTime(connectTime);
				boolean isLogin = sendCredential(telnetUtilsPro, userName, password, results);
				if (isLogin) {
					// send command to device
					results.addAll(telnetUtilsPro.waitForResult(command));

					// send a ^C to free the screen out
					sendEndPingCmd(command, telnetUtilsPro);
				}
				addTelnetConnection2(telnetId, telnetUtilsPro);
				first = true;
			}
		} catch (Exception e) {
			log.error("deviceIp: " + ip);
			log.error("Telnet failed: ", e);
			// disconnect current telnet connection
			clearTelentConnection2(telnetId);
			if ("Connection refused: connect".equals(e.getMessage())) {
				return "Exception:Connection refused";
			}
			return "Exception:" + e.getMessage();
		}

		// build cli command result string
		results.addAll(telnetUtilsPro.getResult());

		if (LogPrintUtils.LogCliTelnet) {
			log.info("[Telnet.All]:\n[ {} ]", String.join("/", results));
		}

		// filter special string
		results = filterStr(telnetUtilsPro, results, first);

		if (LogPrintUtils.LogCliTelnet) {
			log.info("[Telnet.Filter]:\n[ {} ]", String.join("/", results));
		}

		StringBuilder sb = new StringBuilder();
		for (String result : results) {
			sb.append(result);
		}

		if (Utils.isEmpty(results)) {
			String errMsg = "send cli command timeout";
			if (!new IpPing().ping(ip)) {
				errMsg = "Network error：Software caused connection abort";
				telnetUtilsPro.disconnect();
			}
			return errMsg;
		}

		String result = sb.toString();
		if (LogPrintUtils.LogCliTelnet) {
			log.info("[Telnet.Result]:\n[ {} ]", result);
		}
		// 判断是否有登录信息，Login Failed/Login incorrect
		if (!Utils.isEmpty(result) && first && (result.contains("Login Failed") || result.contains("Login incorrect")
				|| result.contains("Fail!") || result.contains("Incorrect Login/Password")
				|| result.endsWith("Password:*") || result.endsWith("Password:"))) {
			clearTelentConnection2(telnetId);
			return "Exception:Incorrect username or password";
		}

		return result;
	}

	private boolean sendCredential(TelnetUtilsPro telnetUtilsPro, String userName, String password,
			List<String> result) throws Exception {
		if (result == null) {
			result = Lists.newArrayList();
		}
		if (Utils.isEmpty(userName) && Utils.isEmpty(password)) {
			return false;
		}

		// send user and password to device
		long timeout = 3000;
		boolean cont = telnetUtilsPro.waitForString(loginPrompt, timeout, result);
		if (cont) {
			if (!Utils.isEmpty(userName)) {
				telnetUtilsPro.sendCommd(userName);
			}
			cont = telnetUtilsPro.waitForString(passwordPrompt, timeout, result);
		}

		if (cont) {
			if (!Utils.isEmpty(password)) {
				telnetUtilsPro.sendCommd(password);
			}
			cont = telnetUtilsPro.waitForString(commandPrompt, timeout, result);
		}

		if (LogPrintUtils.LogCliTelnet) {
			log.info("[Telnet] Login {}.", cont ? "successfully" : "failed");
		}
		return cont;
	}

	private void sendEndPingCmd(String command, TelnetUtilsPro telnetUtilsPro) throws Exception {
		if (command.startsWith("ping")) {
			Thread.sleep(8000);
			telnetUtilsPro.sendCommd("\u0003");
		}
	}

	private List<String> filterStr(TelnetUtilsPro telnetUtilsPro, List<String> results, boolean first) {
		if (first) {
			boolean needWait = true;

			if (!Utils.isEmpty(results)) {
				String str = results.get(results.size() - 1);
				if (str.endsWith("$") || str.endsWith(">") || str.endsWith("#")) {
					needWait = false;
				}
			}

			if (needWait) {
				results.addAll(telnetUtilsPro.getResult());
			}
		}

		if (!first) {
			return results;
		}

		if (LogPrintUtils.LogCliTelnet) {
			log.info("[Telnet] filter result.");
		}

		boolean needFilter = false;
		List<String> newResults = Lists.newArrayList();
		for (int i = 0; i < results.size(); i++) {
			String str = results.get(i);
			if (str.endsWith("$")) {
				return results;
			} else {
				if (!str.contains("#")) {
					newResults.add(str);
				} else {
					if (i != results.size() - 1) {
						str = str.substring(0, str.indexOf("#") + 1);
						// filter this escape
						str = str.replace("\r\n", "");
						newResults.add(str);
						needFilter = true;
						break;
					}
				}
			}
		}

		if (!needFilter) {
			return results;
		}

		// reset result
		try {
			telnetUtilsPro.sendCommd("");
			telnetUtilsPro.getResult();
			telnetUtilsPro.sendCommd("");
			newResults.addAll(telnetUtilsPro.getResult());
			return newResults;
		} catch (Exception e) {
			// ignore when have exception
		}

		return results;
	}

	private synchronized void addTelnetConnection2(String telnetId, TelnetUtilsPro telnetUtilsPro) {
		telnetConnectionCache2.remove(telnetId);

		if (telnetConnectionCache2.size() < 20) {
			telnetConnectionCache2.put(telnetId, telnetUtilsPro);
			return;
		}

		Set<String> keys = telnetConnectionCache2.keySet();
		long oldTime = 0;
		String maxTelnetId = "";
		for (String key : keys) {
			TelnetUtilsPro connection = telnetConnectionCache2.get(key);
			if (connection.getConnectTime() > oldTime && oldTime != 0) {
				continue;
			}

			oldTime = connection.getConnectTime();
			maxTelnetId = key;
		}

		clearTelentConnection2(maxTelnetId);
		telnetConnectionCache2.put(telnetId, telnetUtilsPro);
	}

	private void clearTelentConnection2(String telnetId) {
		TelnetUtilsPro connection = telnetConnectionCache2.get(telnetId);
		if (connection == null) {
			return;
		}
		connection.disconnect();

		telnetConnectionCache2.remove(telnetId);
		creditCache.remove(telnetId);
	}

	private synchronized void clearTelentConnection(String telnetId) {
		TelnetConnection connection = telnetConnectionCache.get(telnetId);
		if (connection == null) {
			return;
		}

		try {
			TelnetClient telnetClient = connection.getTelnetClient();
			if (telnetClient.isConnected()) {
				telnetClient.disconnect();
			}
		} catch (IOException e) {
			log.error("Telnet disconnect Exception:", e);
		}

		telnetConnectionCache.remove(telnetId);
		creditCache.remove(telnetId);
	}

	// return ssh command result
	private String executeSsh(String deviceType, String command, String ip, Credit credit) {
		String userName = credit.getUserName();
		String password = credit.getPassword();
		SshUtils sshProvider = null;
		String sshId = userName + ip + credit.getUserId();

		if (!compareLastCredit(sshId, credit)) {
			clearSShConnection(sshId);
		}

		// disconnect ssh connection
		if ("disconnect".equals(command) || "logout".equals(command)) {
			String result = "Connection closed by foreign host.";
			if ("disconnect".equals(command)) {
				result = "Connection disconnected successfully.";
			}
			clearSShConnection(sshId);
			return result;
		}
		SshConnection sshConnection = findSshConnection(sshId);
		if (sshConnection != null) {
			sshProvider = new SshUtils(deviceType, sshConnection.getSession(), sshConnection.getCacheChannel());
		} else {
			sshConnection = new SshConnection();
			sshProvider = new SshUtils(deviceType);
			SSHResInfo result = sshProvider.connect(ip, credit.getPort(), userName, password, sshConnection);
			if (!Utils.isEmpty(result.getErrRes())) {
				String errMsg = result.getErrRes();
				if (result.getErrRes().contains("Connection timed out")) {
					errMsg = "Connection timed out";
				} else if (result.getErrRes().contains("Connection refused")) {
					errMsg = "Connection refused";
				} else if (result.getErrRes().contains("Auth fail")) {
					errMsg = "SSH login device:{" + ip + "} failed:Incorrect username or password";
				}

				if (!errMsg.contains("Exception")) {
					errMsg = "Exception:" + errMsg;
				}
				return errMsg;
			}

			addSshConnection(sshId, sshConnection);
		}

		SSHResInfo result = null;

		boolean sendN = needSendNStr(command);

		if (command.endsWith("\t")) {
			result = handleTabCommand(command, sshProvider, sshConnection);
		} else if (command.startsWith("\b")) {
			result = handleTabEnterCommand(command, sshProvider, sshConnection);
		} else {
			result = sshProvider.sendShellCmd(command, 600, false, sshConnection, sendN);
		}

		// send command failed
		if (Utils.isEmpty(result.getOutRes()) && !command.endsWith("\t")) {
			String errMsg = "send cli command timeout";
			clearSShConnection(sshId);
			return errMsg;
		}

		return result.getOutRes();
	}

	private SSHResInfo handleTabEnterCommand(String command, SshUtils sshProvider, SshConnection sshConnection) {
		StringBuilder delStr = new StringBuilder();
		for (int i = 0; i < 50; i++) {
			delStr.append("\b");
		}
		sshProvider.sendTabCmd(delStr.toString(), 20, false, sshConnection, false);
		command = command.replaceAll("\b", "");
		return sshProvider.sendShellCmd(command, 200, false, sshConnection, true);
	}

	private boolean needSendNStr(String command) {
		boolean sendN = true;

		// handle --More-- move middle
		if ("nΩ".equals(command)) {
			command = "n";
			sendN = false;
		} else if ("aΩ".equals(command)) {
			command = "a";
			sendN = false;
		} else if (command.endsWith("\b") && command.startsWith("\b")) {
			sendN = false;
		} else if ("\t".equals(command)) {
			sendN = false;
		}
		return sendN;
	}

	private SSHResInfo handleTabCommand(String command, SshUtils sshProvider, SshConnection sshConnection) {
		SSHResInfo sshResInfo = null;
		if ("\t".equals(command)) {
			sshResInfo = sshProvider.sendTabCmd(command, 20, false, sshConnection, false);
			return sshResInfo;
		}

		if (command.startsWith("\b")) {
			StringBuilder delStr = new StringBuilder();
			for (int i = 0; i < 50; i++) {
				delStr.append("\b");
			}
			sshProvider.sendTabCmd(delStr.toString(), 20, false, sshConnection, false);
			command = command.replaceAll("\b", "");
		}

		char[] chars = command.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			String command2 = String.valueOf(chars[i]);
			sshResInfo = sshProvider.sendTabCmd(command2, 20, false, sshConnection, false);
		}

		return sshResInfo;
	}

	private void clearSShConnection(String sshId) {
		SshConnection connection = sshConnectionCache.get(sshId);
		if (connection == null) {
			return;
		}

		if (connection.getSession().isConnected()) {
			connection.getSession().disconnect();
		}

		sshConnectionCache.remove(sshId);
		creditCache.remove(sshId);
	}

	private void addSshConnection(String sshId, SshConnection sshConnection) {
		if (sshConnectionCache.size() < 20) {
			sshConnectionCache.put(sshId, sshConnection);
			return;
		}
		Set<String> keys = sshConnectionCache.keySet();
		long oldTime = 0;
		String maxTelnetId = "";
		for (String key : keys) {
			SshConnection connection = sshConnectionCache.get(key);
			if (connection.getConnectTime() > oldTime && oldTime != 0) {
				continue;
			}

			oldTime = connection.getConnectTime();
			maxTelnetId = key;
		}

		clearSShConnection(maxTelnetId);

		sshConnectionCache.put(sshId, sshConnection);
	}

	private synchronized boolean compareLastCredit(String telnetId, Credit credit) {
		Credit lastCredit = creditCache.get(telnetId);
		if (lastCredit == null) {
			creditCache.put(telnetId, credit);
			return false;
		}

		String protocol = credit.getProtocol();
		Integer port = credit.getPort();
		String userName = credit.getUserName();
		String password = credit.getPassword();
		if (protocol.equals(lastCredit.getProtocol()) && port == lastCredit.getPort()
				&& Objects.equals(userName, lastCredit.getUserName()) && Objects.equals(password, lastCredit.getPassword())) {
			// unchanged
			return true;
		}

		creditCache.put(telnetId, credit);
		return false;
	}

	private SshConnection findSshConnection(String sshId) {
		SshConnection ssh = sshConnectionCache.get(sshId);
		if (ssh == null) {
			return null;
		}

		if (!ssh.getSession().isConnected()) {
			sshConnectionCache.remove(sshId);
			return null;
		}

		return ssh;
	}

	private synchronized TelnetUtilsPro findTelnetConnection2(String telnetId) {
		TelnetUtilsPro telnet = telnetConnectionCache2.get(telnetId);
		if (telnet == null) {
			return null;
		}

		if (!telnet.isconnected() || System.currentTimeMillis() - telnet.getConnectTime() >= 10 * 60 * 1000) {
			telnet.disconnect();
			telnetConnectionCache2.remove(telnetId);
			return null;
		}

		return telnet;
	}

	public static Map<String, Credit> getCreditCache() {
		return creditCache;
	}

	public static Map<String, TelnetConnection> getTelnetConnectionCache() {
		return telnetConnectionCache;
	}

	public static Map<String, TelnetUtilsPro> getTelnetConnectionCache2() {
		return telnetConnectionCache2;
	}

	public static Map<String, SshConnection> getSshConnectionCache() {
		return sshConnectionCache;
	}
}
