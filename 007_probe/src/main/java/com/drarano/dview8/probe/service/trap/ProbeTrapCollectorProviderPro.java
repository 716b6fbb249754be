/*
 * Receives SNMP v1, v2c and v3 traps over UDP or TCP, and acts as its own command responder by
 * queuing each incoming event on the shared traps queue. start builds the static transport, then
 * snmpInit sets up the message models and security and begins listening, and then a single daemon
 * thread starts draining the queue. That thread groups events into batches, resolves each sender
 * to a device id and the device's stored address and network id, and sends each batch as a
 * device-trap task. addSnmpV3Security rebuilds the v3 user table from the credit cache and must
 * run after start.
 */
package com.drarano.dview8.probe.service.trap;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.mib.PDUMessage;
import com.drarano.dview8.common.model.monitor.LogItem;
import com.drarano.dview8.common.model.monitor.TrapItems;
import com.drarano.dview8.common.model.task.Task;
import com.drarano.dview8.common.model.task.TaskStatus;
import com.drarano.dview8.common.utils.TaskUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.probe.ProbeProvider;
import com.drarano.dview8.probe.api.output.ProbeOutputProvider;
import com.drarano.dview8.probe.base.cache.CreditCache;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.PDUUtils;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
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
import org.snmp4j.mp.MPv1;
import org.snmp4j.mp.MPv2c;
import org.snmp4j.mp.MPv3;
import org.snmp4j.security.AuthMD5;
import org.snmp4j.security.PrivDES;
import org.snmp4j.security.SecurityModels;
import org.snmp4j.security.SecurityProtocols;
import org.snmp4j.security.USM;
import org.snmp4j.security.UsmUser;
import org.snmp4j.security.UsmUserEntry;
import org.snmp4j.security.UsmUserTable;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.GenericAddress;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.TcpAddress;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.transport.DefaultTcpTransportMapping;
import org.snmp4j.transport.DefaultUdpTransportMapping;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ProbeTrapCollectorProviderPro implements CommandResponder {
	private static final Logger log = LoggerFactory.getLogger(ProbeTrapCollectorProviderPro.class);
	/**
	 * Measured in milliseconds. It is both the per-poll timeout and the length of one batch
	 * window.
	 */
	private static final int WAIT_TIME = 5000;
	private static final int BATCH_SUBMIT_NUM = 100;
	private static ExecutorService currencyExecutor;
	/**
	 * Static and shared through getTransport. It stays null until start has run.
	 */
	private static TransportMapping<?> transport;

	@Autowired
	private ProbeOutputProvider outputProvider;

	private Snmp snmp = null;

	/**
	 * Builds an instance directly and starts it, without going through the Spring container.
	 */
	public static void main(String[] args) {
		ProbeTrapCollectorProviderPro multithreadedtrapreceiver = new ProbeTrapCollectorProviderPro();
		multithreadedtrapreceiver.start();
	}

	public void start() {
		try {
			// The snmp4j.listenAddress system property overrides the default, which listens on
			// every interface over UDP at the probe's trap port.
			Address listenAddress = GenericAddress
					.parse(System.getProperty("snmp4j.listenAddress", "udp:0.0.0.0/" + ProbeProvider.getTrapPort()));
			// Any parsed address that is not UDP is cast to TcpAddress.
			if (listenAddress instanceof UdpAddress) {
				transport = new DefaultUdpTransportMapping((UdpAddress) listenAddress);
			} else {
				transport = new DefaultTcpTransportMapping((TcpAddress) listenAddress);
			}

			// Runs after the transport exists, because the Snmp object is built on it.
			snmpInit();

			initTrapsSendThread();

			// Set only after the listener and the sender thread have both started. Any exception
			// on the way sets "failed" instead.
			ProbeProvider.setTrapListenStatus("success");
			log.info("[Trap] Trap service started.");
		} catch (Exception e) {
			ProbeProvider.setTrapListenStatus("failed");
			log.info("[Trap] Trap service start listen meet exception. -{}", Utils.getErrorMsg(e));

		}
	}

	private void snmpInit() throws IOException {
		snmp = new Snmp(transport);

		// v1/v2c/v3
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv1());
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv2c());
		snmp.getMessageDispatcher().addMessageProcessingModel(new MPv3());

		// A USM with a fresh local engine id is registered only when the Snmp object has none, so
		// v3 messages have a user-based security model to check against.
		if (snmp.getUSM() == null) {
			USM usm = new USM(SecurityProtocols.getInstance(), new OctetString(MPv3.createLocalEngineID()), 0);
			SecurityModels.getInstance().addSecurityModel(usm);
		}

		SecurityProtocols.getInstance().addDefaultProtocols();
		// Listening starts before this responder is registered, so events that arrive in between
		// are not passed to processPdu.
		snmp.listen();
		snmp.addCommandResponder(this);
	}

	/**
	 * Rebuilds the v3 user table from scratch out of the credit cache. Before start has run, it
	 * only logs and returns.
	 */
	public void addSnmpV3Security() throws IOException {
		if (snmp == null) {
			log.info("[Trap] Add Managed Device, addSnmpV3Security failed. snmp is null.");
			return;
		}
		// The listener is closed while the table is rebuilt and reopened at the end. If an
		// exception is thrown in between, it goes to the caller and the final listen is not
		// reached.
		snmp.close();

		UsmUserTable userTable = snmp.getUSM().getUserTable();
		// Clearing first means users whose credits have left the cache stop being accepted.
		userTable.clear();

		Set<String> creditIds = CreditCache.getDeviceId2SnmpCreditMap().keySet();

		if (!Utils.isEmpty(creditIds)) {
			for (String creditId : creditIds) {
				// Read a second time by key, so an entry removed after keySet was taken returns
				// null and is skipped.
				Credit credit = CreditCache.getDeviceId2SnmpCreditMap().get(creditId);
				if (credit != null) {
					String authenticationType = credit.getAuthenticationType();
					// Only credits whose authentication type is exactly "snmpv3" add a user. All
					// other types are ignored.
					if ("snmpv3".equals(authenticationType)) {
						String authUserName = credit.getUserName();
						if (Utils.isEmpty(authUserName)) {
							// 给一个无用的名称默认值，防止用户名为空时snmp监听报错
							authUserName = "12345678";
						}

						String authPassword = credit.getAuthPassword();
						if (Utils.isEmpty(authPassword)) {
							// 给一个无用的认证密码默认值，防止密码为空时snmp监听报错
							authPassword = "12345678";
						}

						String privPassword = credit.getPrivacyPassword();
						if (Utils.isEmpty(privPassword)) {
							// 给一个无用的加密密码默认值，防止密码为空时snmp监听报错
							privPassword = "12345678";
						}

						OctetString userName = new OctetString(authUserName);
						OctetString authPass = new OctetString(authPassword);
						OctetString privPass = new OctetString(privPassword);
						// Every user gets MD5 authentication and DES privacy, whatever the credit
						// holds.
						UsmUser usmUser = new UsmUser(userName, AuthMD5.ID, authPass, PrivDES.ID, privPass);

						UsmUserEntry userEnty = new UsmUserEntry(userName, usmUser);

						userTable = snmp.getUSM().getUserTable();
						userTable.addUser(userEnty);
					}
				}
			}
		}
		snmp.listen();
	}

	@Override
	public void processPdu(CommandResponderEvent respEvnt) {
		// Events without a PDU are ignored.
		if (respEvnt == null || respEvnt.getPDU() == null) {
			return;
		}
		PDU command = respEvnt.getPDU();
		if (command != null) {
			// offer does not block. When the queue refuses the event, the trap is logged and
			// dropped.
			boolean flag = ProbeQueue.getTrapsQueue().offer(respEvnt);
			if (!flag) {
				log.info("[Trap] Put Trap to queue failed.{}.{}", respEvnt.toString(), Utils.getLineInfo());
			}

		}
	}

	/**
	 * The executor is created once and shared through the static field. Each call submits another
	 * endless loop to its single thread.
	 */
	private void initTrapsSendThread() {
		if (currencyExecutor == null) {
			Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {

				@Override
				public void uncaughtException(Thread thread, Throwable throwable) {
					log.info("[Trap] add a batch of Traps service task: uncaught exeception: -{}", throwable);
				}
			};
			ThreadFactory threadFactory = new ThreadFactoryBuilder().setDaemon(true).setNameFormat("Send-Traps")
					.setUncaughtExceptionHandler(uncaughtExceptionHandler).build();
			currencyExecutor = Executors.newSingleThreadExecutor(threadFactory);
		}
		currencyExecutor.execute(new Runnable() {
			@Override
			public void run() {
				long beginWaitTime = 0L;
				log.info("[Trap] Trap sending thread is started.");
				while (true) {
					try {
						// Being a HashSet, it merges items that LogItem's equals treats as the
						// same, and it does not keep arrival order.
						Set<LogItem> trapsToSend = new HashSet<>();
						beginWaitTime = System.currentTimeMillis();
						// 直到收集到足够的事件或者等待超时
						do {
							// Blocks for up to WAIT_TIME, so one empty poll can use the whole
							// 5-second window.
							CommandResponderEvent trapEvent = ProbeQueue.getTrapsQueue().poll(WAIT_TIME,
									TimeUnit.MILLISECONDS);
							if (trapEvent != null) {
								LogItem logItem = new LogItem();
								PDUMessage pduMessage = PDUUtils.createPDUMsg(trapEvent);

								if (null == pduMessage) {
									continue;
								}

								// The peer address prints as "ip/port", and only the part before
								// the slash is kept.
								String peerIp = trapEvent.getPeerAddress().toString();
								int index = peerIp.indexOf("/");
								String ip = peerIp.substring(0, index);
								logItem.setIp(ip);
								if (LogPrint.LogTrap) {
									log.info("[Trap @ Receive] IP:{},TrapMessage:{}", ip,
											trapEvent.getPDU().toString());
								}

								// 通过设备IP获取设备ID
								String deviceId = ProbeUtils.getDeviceIdByPacket(ip);

								if (Utils.isEmpty(deviceId)) {
									continue;
								}

								// 通过设备ID获取设备地址，没有则用原地址
								if (MonitorCache.getId2MonitorDevMap().get(deviceId) != null) {
									ip = MonitorCache.getId2MonitorDevMap().get(deviceId).getIpAddr();
									logItem.setIp(ip);
								}

								// PDU中的IP由客户端设置，仅在为空时补充
								if (Utils.isEmpty(pduMessage.getIpAddress())) {
									pduMessage.setIpAddress(ip);
								}

								// 将消息对象转换为String
								String trap = Utils.obj2JsonStr(pduMessage);

								if (Utils.isEmpty(trap)) {
									continue;
								}

								logItem.setMessage(trap);

								// 通过结果获取networkId
								Map<String, MonitorDevice> id2ManagerDevicesMap = MonitorCache.getId2MonitorDevMap();
								MonitorDevice device = id2ManagerDevicesMap.get(deviceId);
								if (device != null) {
									logItem.setNetworkId(device.getNetworkId());
								}
								// Unlike the network id, the device id is always set, since
								// unresolved senders were dropped above.
								logItem.setDeviceId(deviceId);

								trapsToSend.add(logItem);
							}
							// A 10 ms pause after each processed or empty poll.
							Thread.sleep(10);
						} while (System.currentTimeMillis() - beginWaitTime < WAIT_TIME
								&& trapsToSend.size() < BATCH_SUBMIT_NUM);
						// Empty windows send nothing. Each batch gets a new task built from the
						// probe id.
						if (!Utils.isEmpty(trapsToSend)) {
							Task task = TaskUtils.buildTask("device-trap", ProbeProvider.getProbeId());
							// The set is copied into a list, so the order of items follows the
							// set's iteration order, not arrival order.
							TrapItems trapItems = new TrapItems(new ArrayList<>(trapsToSend));
							if (LogPrint.LogTrap) {
								log.info("[Trap @ Send] {}", Utils.obj2JsonStr(trapItems));
							}
							outputProvider.sendTraps(trapItems, task, TaskStatus.RUN.getValue());
						}
					} catch (Exception e) {
						// An exception ends the current batch without sending it, and the outer
						// loop then starts a new window.
						log.info("[Trap] Handle get in Traps failed:{}", Utils.getErrorMsg(e));
					}
				}
			}
		});
	}

	/**
	 * Returns null until start has created the transport.
	 */
	public static TransportMapping<?> getTransport() {
		return transport;
	}

}
