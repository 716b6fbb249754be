/*
 * Converts raw values, held as Objects, into Java types named after the value's type. Numeric
 * types become Long (Counter64 becomes Double) when their trimmed text passes Utils.isNumeric, and
 * text types become trimmed non-blank strings. Port lists become Integer lists and date-times go
 * through Utils.convertString2Date. Null or blank input gives null, or an empty list for port
 * lists.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

/**
 * 指标值解析类 
 * 
 */
public class MonitorValueParser {
	
	/**
	 * Trims the text before both the check and the parse, so " 42 " gives 42. Null, or text that
	 * fails Utils.isNumeric, yields null instead of throwing.
	 */
	private static Long toLongValue(Object conObj) {
		Long result = null;
		if (null != conObj && Utils.isNumeric(conObj.toString().trim())) {
			result = Long.valueOf(conObj.toString().trim());
		}
		return result;
	}

	public static Long parseInteger(Object conObj) {
		return toLongValue(conObj);
	}

	public static Long parseInteger32(Object conObj) {
		return toLongValue(conObj);
	}

	public static Long parseUnsigned32(Object conObj) {
		return toLongValue(conObj);
	}

	public static Long parseGauge32(Object conObj) {
		return toLongValue(conObj);
	}

	public static Long parseCounter32(Object conObj) {
		return toLongValue(conObj);
	}

	/**
	 * Returns a Double rather than a Long. Values above 2^53 lose precision in the conversion.
	 */
	public static Double parseCounter64(Object conObj) {
		Double result = null;
		if (null != conObj && Utils.isNumeric(conObj.toString().trim())) {
			result = Double.valueOf(conObj.toString().trim());
		}
		return result;
	}

	public static Long parseTimeTicks(Object conObj) {
		return toLongValue(conObj);
	}
	
	public static String parseOctetString(Object conObj) {
		return parseString(conObj);
	}
	
	public static String parseStringHex(Object conObj) {
		return parseString(conObj);
	}

	/**
	 * Whitespace-only input gives null, not an empty string, so callers can test a single null.
	 */
	public static String parseString(Object obj){
		String result = null;
		if (null != obj && !Utils.isEmpty(obj.toString().trim())) {
			result = obj.toString().trim();
		}
		return result;
	}
	
	public static String parseIpAddress(Object conObj) {
		return parseString(conObj);
	}

	public static String parseIPV6AddressHex(Object conObj) {
		return parseString(conObj);
	}
	
	public static String parseInetAddress(Object conObj) {
		return parseString(conObj);
	}
		
	public static String parseStringIpAddress(Object conObj) {
		return parseString(conObj);
	}

	public static String parseOpaque(Object conObj) {
		return parseString(conObj);
	}
		
	public static String parseBits(Object conObj) {
		return parseString(conObj);
	}
	
	/**
	 * The input is split on commas without trimming, so "1, 2" throws NumberFormatException on "
	 * 2". Null or empty input returns an empty list.
	 */
	public static List<Integer> parsePortList(Object conObj) {
		List<Integer> result = new ArrayList<Integer>();
		if (null != conObj && !Utils.isEmpty(conObj.toString())) {
			String myStr = conObj.toString();
			// An empty element between commas, as in "1,,2", also reaches parseInt and throws.
			// String.split drops trailing empty elements, so "1,2," parses as [1, 2].
			String[] ports = myStr.split(",");
			result = new ArrayList<>(Arrays.asList(ports)).stream().mapToInt(Integer :: parseInt).boxed().
					collect(Collectors.toList());
		}
		return result;
	}
	
	/**
	 * Returns null for null or blank input. Otherwise the trimmed text is parsed by
	 * Utils.convertString2Date.
	 */
	public static Date parseDateAndTime(Object conObj) {
		Date result = null;
		if (null != conObj && !Utils.isEmpty(conObj.toString().trim())) {
			result = Utils.convertString2Date(conObj.toString().trim());
		}
		return result;
	}
		
	public static String parseAutonomousType(Object conObj) {
		return parseString(conObj);
	}
	
	public static String parseDisplayString(Object conObj) {
		return parseString(conObj);
	}
		
	public static String parsePhyAddress(Object conObj) {
		return parseString(conObj);
	}
	
	public static String parseMacAddress(Object conObj) {
		return parseString(conObj);
	}

}
