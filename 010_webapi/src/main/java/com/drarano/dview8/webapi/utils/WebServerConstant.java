/*
 * Holds shared string and number constants for the web API: type codes, status labels, the token
 * key, a top-N limit and task names.
 */
package com.drarano.dview8.webapi.utils;

public class WebServerConstant {
	public static final String DISCOVERYTYPE = "0";	
	public static final String MANAGERTYPE = "1";	
	public static final String IGNORETYPE = "2";
	public static final String UPDATE_STATUS = "UPDATE";
	public static final String ADD_STATUS = "ADD";
	public static final String TOKEN = "token";
	/**
	 * Default count for top-N results.
	 */
	public static final Integer TOPN = 10;


	public static final String REPORT_LATEST_QUERY="report_latest_query";
	public static final String ARCHIVE_ALARMS = "archive_alarms";
	public static final String Migration = "Migration";
}
