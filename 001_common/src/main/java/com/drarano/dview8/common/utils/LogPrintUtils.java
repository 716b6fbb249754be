package com.drarano.dview8.common.utils;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * Switches for extra log lines of the common code, read from the logPrint.* settings when the
 * bean is created. Before that, or when a setting is missing, each stays false.
 */
@Component
public class LogPrintUtils {

	public static boolean LogLicense = false;
	public static boolean LogDataMerge = false;
	public static boolean LogCliTelnet = false;
	public static boolean LogPing = false;
	public static boolean LogScript = false;
	public static boolean LogSql = false;

	/**
	 * Spring calls these private setters on the bean and copies each setting into the static
	 * field, so code without the bean can read it. The ":false" default keeps startup working when
	 * a key is absent.
	 */
	@Value("${logPrint.license:false}")
	private void setLogLicense(boolean print) {
		LogPrintUtils.LogLicense = print;
	}

	@Value("${logPrint.dataMerge:false}")
	private void setLogDataMerge(boolean print) {
		LogPrintUtils.LogDataMerge = print;
	}

	@Value("${logPrint.cliTelnet:false}")
	private void setLogCliTelnet(boolean print) {
		LogPrintUtils.LogCliTelnet = print;
	}

	@Value("${logPrint.ping:false}")
	private void setLogPing(boolean print) {
		LogPrintUtils.LogPing = print;
	}

	@Value("${logPrint.script:false}")
	private void setLogScript(boolean print) {
		LogPrintUtils.LogScript = print;
	}

	@Value("${logPrint.sql:false}")
	private void setLogSql(boolean print) {
		LogPrintUtils.LogSql = print;
	}
}
