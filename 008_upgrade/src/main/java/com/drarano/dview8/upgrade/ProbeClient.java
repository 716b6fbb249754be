package com.drarano.dview8.upgrade;

import org.springframework.web.client.RestTemplate;

/**
 * Asks a probe or the coreserver for plain text over the RestTemplate it is given.
 */
public class ProbeClient {

	private final RestTemplate restTemplate;

	public ProbeClient(RestTemplate restTemplate) {
		this.restTemplate = restTemplate;
	}

	/**
	 * The body of GET url, or "" when there is none.
	 */
	public String getProbeInfo(String url) {
		// getForObject gives null for a response without a body; that case becomes "".
		String body = restTemplate.getForObject(url, String.class);
		return body == null ? "" : body;
	}
}
