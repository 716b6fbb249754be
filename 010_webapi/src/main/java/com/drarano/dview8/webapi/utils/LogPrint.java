/*
 * Holds static switches for optional log output that other code reads directly; Spring fills them
 * from logPrint.* properties when it creates this component, each defaulting to false.
 */
package com.drarano.dview8.webapi.utils;

import lombok.Data;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Data
@Component
public class LogPrint {
	public static boolean urlRequest=false;   // 是否打印url requset
	public static boolean logPanelView=false; //panel view
	public static boolean logMibBrowser=false; //mib browser
	public static boolean logCoreOffline=false; //probe/core server offline check
	
	/**
	 * Spring calls these private methods with the property value; until the bean is created every
	 * flag reads false.
	 */
	@Value("${logPrint.urlRequest:false}")
	private void setUrlRequest(boolean monitor) {
		LogPrint.urlRequest = monitor;
	}
	@Value("${logPrint.panelView:false}")
	private void setlogPanelView(boolean monitor) {
		LogPrint.logPanelView = monitor;
	}
	@Value("${logPrint.mib:false}")
	private void setlogMibBrowser(boolean monitor) {
		LogPrint.logMibBrowser = monitor;
	}	
	@Value("${logPrint.coreOffline:false}")
	private void setlogCoreOffline(boolean monitor) {
		LogPrint.logCoreOffline = monitor;
	}
}
