package com.drarano.dview8.webapi.service.cron;

/**
 * 执行cron表达式的定时任务
 *
 */
public interface WebApiCronService {
	
	/**
	 * 每1分钟执行一次
	 */
	void doOneMinute();
	
	/**
	 * 每24小时执行一次
	 */
	void doTwentyFourHours();
	
}
