/*
 * Declares eleven no-argument void entry points, whose names pair each with a period from two
 * seconds to twenty-four hours.
 */
package com.drarano.dview8.coreserver.service.cron;

public interface CoreServerCronService {
	void doTwoSeconds();

	void doThreeSeconds();

	void doTenSeconds();

	void doOneMinute();

	void doTwoMinutes();

	void doThreeMinutes();

	void doFifteenMinutes();

	void doThirtyMinutes();

	void doTwoHours();

	void doEightHours();

	void doTwentyFourHours();
}
