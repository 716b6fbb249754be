/*
 * Contract for a single request handler that takes the raw servlet request and response.
 */
package com.drarano.dview8.coreserver.service.server;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface CoreServerProbeService {
	
	void updateProbe(HttpServletRequest request, HttpServletResponse response);
}
