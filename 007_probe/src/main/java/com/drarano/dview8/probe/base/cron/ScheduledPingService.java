/*
 * Runs one ping round over the cached devices. Devices in networks listed as invalid are dropped.
 * One PingDeviceThread per remaining device goes to the ping-pool-t executor, all sharing one
 * execute time and each tagged from its IP and the current clock. Submission is throttled on the
 * queue length, and any exception ends the round with a log entry.
 */
package com.drarano.dview8.probe.base.cron;

import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.base.cache.ActivatedCache;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.executors.ProbeMonitorExecutorConfig;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.drarano.dview8.probe.service.monitor.PingDeviceThread;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.collect.Lists;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Component;

@Component
public class ScheduledPingService {

	private static final Logger log = LoggerFactory.getLogger(ScheduledPingService.class);
	@Autowired
	ProbeOutputProvider outputProvider;

	@Resource(name = "ping-pool-t")
	private ThreadPoolTaskExecutor pingThreadPoolTaskExecutor;

	/**
	 * Devices met while the queue is at or above 80% of the configured limit are skipped with no
	 * report, unlike the monitor round.
	 */
	public void startDevicesPing() {
		try {

			// Copies the cached values, so the removals below act on this list, not the map.
			List<MonitorDevice> collectionMonitors = new ArrayList<MonitorDevice>(MonitorCache.getId2MonitorDevMap().values());

			if (Utils.isEmpty(collectionMonitors)) {
				return;
			}

			// Iterates a second copy, since removing from the list being iterated would throw
			// ConcurrentModificationException.
			List<MonitorDevice> collectionMonitorsCopy = Lists.newArrayList(collectionMonitors);
			for (MonitorDevice device : collectionMonitorsCopy) {
				if (device != null && ActivatedCache.getInvaildNetworkIds().contains(device.getNetworkId())) {
					collectionMonitors.remove(device);
				}
			}

			// Computed once, so every task of this round carries the same execute time.
			Date date = ProbeUtils.getExecuteTime("ping", "-");

			for (MonitorDevice element : collectionMonitors) {

				int queueSize = pingThreadPoolTaskExecutor.getThreadPoolExecutor().getQueue().size();
				// With a limit of 1000 the cut-off is 800 waiting tasks; the queue is re-read each
				// time, so this loop's own submissions count.
				int maxqueueSize = (int) (ProbeMonitorExecutorConfig.getMAX_API_QUEUE_SIZE() * 0.8);
				if (queueSize < maxqueueSize) {
					//work step 1: Check the device is online;
					// a simulated address is swapped for the real one by PingDeviceThread
					String ip = element.getIpAddr();
					PingDeviceThread pingTask = new PingDeviceThread(ip, element.getId(), date);
					SimpleDateFormat sf = new SimpleDateFormat("yyyyMMddHHmmss");
					String tagId = "Ping_" + ip.replace(".", "") + sf.format(new Date());
					pingTask.setTagId(tagId);

					pingThreadPoolTaskExecutor.submit(pingTask);
				}

			}

			if (LogPrint.LogMonitor) {
				log.info("%-#-%-#-% Device Ping TASK (PING_THREAD_POOL) CompletedCount: {}, Active Count: {}, Queue Size: {}", pingThreadPoolTaskExecutor.getThreadPoolExecutor().getTaskCount(), pingThreadPoolTaskExecutor.getActiveCount(), pingThreadPoolTaskExecutor.getThreadPoolExecutor().getQueue().size());
			}

		} catch (Exception e) {

			log.error("Start PingDeviceThread (PING_THREAD_POOL) meet Exception: -{}", Utils.getErrorMsg(e));

		}

	}

}
