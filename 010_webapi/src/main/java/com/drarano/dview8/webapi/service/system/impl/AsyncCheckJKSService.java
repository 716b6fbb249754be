/*
 * Waits the given number of seconds on a Spring async executor thread, then runs the injected
 * conversion service's JKS check; an interrupt during the wait skips the check.
 */
package com.drarano.dview8.webapi.service.system.impl;

import com.drarano.dview8.database.service.system.UpgradeDataConversionService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Async;
import org.springframework.stereotype.Service;

@Service
public class AsyncCheckJKSService {

	@Autowired
	private UpgradeDataConversionService upgradeDataConversionService;

	@Async
	public void delayedTask(int seconds) {
		try {
			// The long literal makes the multiplication 64-bit, so a large count such as 3,000,000
			// seconds becomes 3,000,000,000 ms instead of overflowing int.
			Thread.sleep(seconds * 1000l);
			upgradeDataConversionService.checkJKS();
		} catch (InterruptedException e) {
			// 如果发生中断，重新中断当前线程
			Thread.currentThread().interrupt();
		}
	}
}
