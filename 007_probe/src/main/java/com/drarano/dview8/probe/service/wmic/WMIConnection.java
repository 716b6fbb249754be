package com.drarano.dview8.probe.service.wmic;

import com.drarano.dview8.common.utils.Utils;
import com.google.common.collect.Maps;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * WMI access to a remote Windows host from a Windows probe, through Windows PowerShell's
 * Get-WmiObject with the host's account. Linux probes use the wmic binary in WmicService instead.
 */
public class WMIConnection {

	/**
	 * Separates "name=value" pairs on an output line, the same delimiter the Linux branch gives
	 * wmic.
	 */
	private static final String DELIMITER = "^&^";

	private final String ip;
	private final String domain;
	private final String userName;
	private final String password;

	public WMIConnection(String ip, String domain, String userName, String password) {
		this.ip = ip;
		this.domain = domain;
		this.userName = userName;
		this.password = password;
	}

	/**
	 * Runs a WQL query in the namespace and returns one map per object, property name to value.
	 * A null value becomes "". Objects print one per line; the query's own properties only.
	 */
	public List<Map<String, String>> execute(String wql, String namespace) throws Exception {
		// Example: domain "CORP" and user "admin" give "CORP\admin". An empty domain leaves the
		// bare user name.
		String user = Utils.isEmpty(domain) ? userName : domain + "\\" + userName;
		String script = "$c = New-Object System.Management.Automation.PSCredential(" + quote(user)
				+ ", (ConvertTo-SecureString " + quote(password) + " -AsPlainText -Force)); "
				+ "Get-WmiObject -Namespace " + quote(namespace) + " -Query " + quote(wql)
				+ " -ComputerName " + quote(ip) + " -Credential $c | ForEach-Object { "
				+ "($_.Properties | ForEach-Object { $_.Name + '=' + $_.Value }) -join " + quote(DELIMITER) + " }";
		// The script goes base64-encoded (UTF-16LE), so no quoting reaches the command line.
		String encoded = Base64.getEncoder().encodeToString(script.getBytes(StandardCharsets.UTF_16LE));
		// -NonInteractive makes any prompt fail instead of waiting. -NoProfile keeps profile
		// scripts from changing or adding output.
		ProcessBuilder builder = new ProcessBuilder("powershell", "-NoProfile", "-NonInteractive",
				"-EncodedCommand", encoded);
		List<Map<String, String>> rsList = new ArrayList<Map<String, String>>();
		Process process = builder.start();
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
			// Stdin is closed at once, so PowerShell does not sit waiting for input from the
			// probe.
			process.getOutputStream().close();
			String line;
			while ((line = reader.readLine()) != null) {
				if (Utils.isEmpty(line.trim())) {
					continue;
				}
				Map<String, String> key2Value = Maps.newHashMap();
				// Example: "Name=C:^&^Size=" gives Name to "C:" and Size to "".
				for (String pair : line.split("\\^&\\^", -1)) {
					int index = pair.indexOf('=');
					// Pieces without '=' or with an empty name are dropped. A value keeps
					// everything after the first '=', even further '=' signs.
					if (index > 0) {
						key2Value.put(pair.substring(0, index), pair.substring(index + 1));
					}
				}
				rsList.add(key2Value);
			}
			// Stdout has already been read to its end. If the process has not exited after 10 s,
			// destroy below ends it anyway.
			process.waitFor(10, TimeUnit.SECONDS);
		} finally {
			process.destroy();
		}
		return rsList;
	}

	// Single-quoted PowerShell string: a ' inside is written twice.
	private static String quote(String value) {
		// A null value becomes the text "null". Example: O'Brien becomes 'O''Brien'.
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
}
