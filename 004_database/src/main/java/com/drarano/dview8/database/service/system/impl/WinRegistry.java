package com.drarano.dview8.database.service.system.impl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads string values from the Windows registry with the reg command (Windows only).
 */
public class WinRegistry {

	/**
	 * Returns the REG_SZ value valueName of key under the root hkey (-2147483647
	 * HKEY_CURRENT_USER, -2147483646 HKEY_LOCAL_MACHINE), or null when it is not there. wow64 0
	 * reads the default view, 0x100 the 64-bit and 0x200 the 32-bit one.
	 */
	public static String readString(int hkey, String key, String valueName, int wow64)
			throws IOException, InterruptedException {
		String root;
		// As ints, these hex literals are -2147483647 and -2147483646, the values named above. Any
		// other root is refused before reg is started.
		if (hkey == 0x80000001) {
			root = "HKEY_CURRENT_USER";
		} else if (hkey == 0x80000002) {
			root = "HKEY_LOCAL_MACHINE";
		} else {
			throw new IllegalArgumentException("hkey=" + hkey);
		}

		List<String> command = new ArrayList<>();
		command.add("reg");
		command.add("query");
		command.add(root + "\\" + key);
		command.add("/v");
		command.add(valueName);
		if (wow64 == 0x100) {
			command.add("/reg:64");
		} else if (wow64 == 0x200) {
			command.add("/reg:32");
		}

		// Error output is merged into standard output so that one reader drains both streams.
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String value = null;
		// A value line reads: "    MachineGuid    REG_SZ    4c4c4544-...".
		try (BufferedReader reader = new BufferedReader(
				new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				String trimmed = line.trim();
				// The value is whatever follows REG_SZ, trimmed. If several lines match, the last
				// one wins.
				if (trimmed.startsWith(valueName) && trimmed.contains("REG_SZ")) {
					value = trimmed.substring(trimmed.indexOf("REG_SZ") + "REG_SZ".length()).trim();
				}
			}
		}
		// Any nonzero exit of reg gives null, even when a line matched.
		if (process.waitFor() != 0) {
			return null;
		}
		return value;
	}
}
