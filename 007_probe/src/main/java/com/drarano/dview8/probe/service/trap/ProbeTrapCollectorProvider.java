/*
 * Listens for SNMP traps on the probe's configured address and UDP port, and queues each event
 * that carries a PDU on the shared traps queue. A single daemon thread drains that queue in
 * batches. It turns each event into a LogItem holding the JSON message, the source IP and the
 * network id of the matching monitored device, then sends each non-empty batch through the output
 * provider as a device-trap task. start binds the listener first and then always starts the sender
 * thread, even when binding failed.
 */
package com.drarano.dview8.probe.service.trap;

import com.drarano.dview8.common.model.mib.PDUMessage;
import com.drarano.dview8.common.model.monitor.LogItem;
import com.drarano.dview8.common.model.monitor.TrapItems;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.config.SpringContext;
import com.drarano.dview8.probe.config.SysConfigParam;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.drarano.dview8.probe.utils.PDUUtils;
import com.google.common.collect.Lists;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.CommandResponder;
import org.snmp4j.CommandResponderEvent;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 启动监听线程
 */
@Deprecated
public class ProbeTrapCollectorProvider {
	private static final Logger log = LoggerFactory.getLogger(ProbeTrapCollectorProvider.class);
	/**
	 * Measured in milliseconds. It is both the per-poll timeout and the length of one batch
	 * window.
	 */
	private static final int WAIT_TIME = 1000;
	/**
	 * Upper bound on the items collected into one batch before it is sent.
	 */
	private static final int BATCH_SUBMIT_NUM = 100;
	/**
	 * Static, so all instances share one executor, which is created the first time it is needed.
	 */
	private static ExecutorService currencyExecutor;

	@Autowired
	private ProbeOutputProvider outputProvider;

	public void start() {
		try {
			SysConfigParam sysConfig = SpringContext.getBean(SysConfigParam.class);
			String localIp = sysConfig.getProbeIp();
			// 适配容器环境
			String dockerIp = sysConfig.getDockerIP();
			// A non-empty docker IP overrides the probe IP as the bind address.
			if (!Utils.isEmpty(dockerIp)) {
				localIp = dockerIp;
			}
			Integer trapPort = 162;
			try {
				// Any parse failure, including a missing value, leaves the port at 162.
				trapPort = Integer.parseInt(sysConfig.getTrapPort());
			} catch (Exception e) {
				trapPort = 162;
				log.error("Get application.yml trap port failed. -e({})", e.getMessage());
			}

			log.info("Trap Server IP-{},Port-{}", localIp, trapPort);

			TransportMapping<?> transport = new DefaultUdpTransportMapping(new UdpAddress(localIp + "/" + trapPort));

			Snmp snmp = new Snmp(transport);

			CommandResponder trapPrinter = new CommandResponder() {
				public synchronized void processPdu(CommandResponderEvent event) {
					PDU command = event.getPDU();
					if (command != null) {
						// offer does not block. When the queue refuses the event, the trap is
						// logged and dropped.
						boolean flag = ProbeQueue.getTrapsQueue().offer(event);
						if (!flag) {
							log.error("Put Trap to queue failed.{}.{}", event.toString(), Utils.getLineInfo());
						}

					}
				}
			};
			snmp.addCommandResponder(trapPrinter);
			log.info("--------------Trap Collector Start----------------");
			transport.listen();
		} catch (Exception e) {
			// Only this path sets the listen status in this method. A successful start leaves it
			// unchanged.
			ProbeProvider.setTrapListenStatus("failed");
			log.error("Trap Start listen meet exception. -{}", Utils.getErrorMsg(e));
		}

		// Called outside the try, so the sender thread starts even when listening failed.
		initTrapsSendThread();
	}

	private void initTrapsSendThread() {
		if (currencyExecutor == null) {
			Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

				@Override
				public void uncaughtException(Thread thread, Throwable throwable) {
					log.error("add a batch of Traps service task: uncaught exeception: -{}", throwable);
				}
			};
			// The thread is a daemon, so it does not keep the JVM alive. Uncaught errors go to the
			// handler above.
			ThreadFactory threadFactory = new ThreadFactoryBuilder().setDaemon(true).setNameFormat("Send-Traps")
					.setUncaughtExceptionHandler(uncaughtExceptionHandler).build();
			currencyExecutor = Executors.newSingleThreadExecutor(threadFactory);
		}
		currencyExecutor.execute(new Runnable() {
			@Override
			public void run() {
				long beginWaitTime = 0L;
				log.info("[CURRENCY] Begin send in Traps queue");
				while (true) {
					try {
						List<LogItem> trapsToSend = Lists.newArrayList();
						// Each batch window starts here. The do-while ends once WAIT_TIME has
						// passed since this moment or BATCH_SUBMIT_NUM items have been gathered.
						beginWaitTime = System.currentTimeMillis();
						// 直到收集到足够的事件或者等待超时
						do {
							// Blocks for up to WAIT_TIME. A single empty poll can therefore use
							// the whole window, so an idle queue yields one empty batch about
							// every second.
							CommandResponderEvent trapEvent = ProbeQueue.getTrapsQueue().poll(WAIT_TIME,
									TimeUnit.MILLISECONDS);
							if (trapEvent != null) {

								LogItem logItem = new LogItem();
								PDUMessage pduMessage = PDUUtils.createPDUMsg(trapEvent);

								if (null == pduMessage) {
									// In a do-while, continue jumps straight to the loop
									// condition, which skips the 10 ms sleep below.
									continue;
								}

								// 将消息对象转换为String
								String trap = Utils.obj2JsonStr(pduMessage);

								if (Utils.isEmpty(trap)) {
									continue;
								}

								logItem.setMessage(trap);

								String peerIp = trapEvent.getPeerAddress().toString();
								int index = peerIp.indexOf("/");
								String ip = peerIp.substring(0, index);
								logItem.setIp(ip);

								// 通过设备IP获取设备ID
								Map<String, String> ip2DeviceIdMap = MonitorCache.getIp2DeviceIdMap();
								String deviceId = ip2DeviceIdMap.get(ip);

								// Traps from IPs that are not mapped to a device id in the monitor
								// cache are dropped.
								if (Utils.isEmpty(deviceId)) {
									continue;
								}

								// 通过结果获取networkId
								Map<String, MonitorDevice> id2ManagerDevicesMap = MonitorCache.getId2MonitorDevMap();
								MonitorDevice device = id2ManagerDevicesMap.get(deviceId);
								// The network id is set only when the device id also resolves to a
								// monitored device. Otherwise the item is still sent without one.
								if (device != null) {
									logItem.setNetworkId(device.getNetworkId());
								}

								trapsToSend.add(logItem);

							}
							Thread.sleep(10);
						} while (System.currentTimeMillis() - beginWaitTime < WAIT_TIME
								&& trapsToSend.size() < BATCH_SUBMIT_NUM);
						// Empty windows send nothing. Each non-empty batch gets a freshly built
						// task.
						if (!Utils.isEmpty(trapsToSend)) {
							Task task = TaskUtils.buildTask("device-trap", ProbeProvider.getProbeId());
							TrapItems trapItems = new TrapItems(trapsToSend);
							outputProvider.sendTraps(trapItems, task, TaskStatus.RUN.getValue());
						}
					} catch (Exception e) {
						// An exception ends the current batch without sending it, and the outer
						// loop then starts a new window.
						log.error("Handle get in Traps failed:{}", Utils.getErrorMsg(e));
					}
				}
			}
		});
	}
}
