/*
 * Checks whether one monitored device answers and queues the result. The first check is by IP
 * reachability, or by SNMP when the address belongs to the simulator; if that gives no response
 * time, an SNMP check with the device's cached credit follows. run opens one SNMP provider for the
 * whole attempt, calls pingMonitorDevice once or twice, closes the provider and offers the final
 * record to the shared ping queue. Each pingMonitorDevice call also updates the cached
 * MonitorDevice online flag and a per-IP count of inaccessible SNMP results in MonitorCache.
 */
package com.drarano.dview8.probe.service.monitor;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.monitor.PingHourExtension;
import com.drarano.dview8.common.utils.IpPing;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;
import com.drarano.dview8.common.utils.snmp.SnmpService;
import com.drarano.dview8.probe.base.cache.CreditCache;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.drarano.dview8.probe.utils.ProbeUtils;

import java.util.Date;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ping被监设备
 */
public class PingDeviceThread implements Runnable {
	private static final Logger log = LoggerFactory.getLogger(PingDeviceThread.class);
	private String ip = null;
	private String deviceId = null;
	/**
	 * Timestamp stamped on every record this run produces, not the moment a check finished.
	 */
	private Date date = null;
	
	/**
	 * Passed to the SNMP provider and to the privilege lookup; set it through setTagId before run,
	 * or the empty default is used.
	 */
	private String tagId = "";

	private boolean simulated = false;
	
	
	/**
	 * 
	 * @param ip 要Ping的IP地址
	 * @param deviceId 要Ping的设备的ID
	 * @param date Ping的时间
	 */
	public PingDeviceThread(String ip, String deviceId, Date date) {
		if(ProbeUtils.isSimulatedIp(ip)){
			ip = ProbeUtils.getSimulatorRealIp(ip);
			// The real IP is the simulator's host, which always answers: a simulated device is
			// reachable when its agent answers.
			this.simulated = true;
		}
		this.ip = ip;
		this.deviceId = deviceId;
		this.date = date;
	}

	/**
	 * ping设备
	 */
	@Override
	public void run() {
	    PingHourExtension devPing = null;
        try {
            Snmp4jProvider snmpService = new Snmp4jProvider();
            snmpService.setTagId(tagId);
            snmpService.setSnmpListen();
            // Ping设备, 先使用IP ping
            devPing = pingMonitorDevice(snmpService, this.ip, this.deviceId, this.simulated);
            devPing.setCreateTime(date);
            // A response time of 0 means unreachable, or reachable but slower than 5000 ms; either
            // case triggers the SNMP retry, whose record replaces the first one.
            if(devPing.getResponseTime()<=0){//如果ping设备不通,再使用SNMP ping试一试
                devPing = pingMonitorDevice(snmpService, ip, deviceId, true);
                devPing.setCreateTime(date);
            }
            snmpService.closeSnmpListen();
            
            // If the queue refuses the record, it is only logged and the result is lost.
            boolean flag = ProbeQueue.getPingQueue().offer(devPing);
            if (!flag) {
                log.error("Put PingHour to queue failed.{}.{}",devPing,Utils.getLineInfo());
            }
        } catch (Throwable e) {
            log.error("PingDevice call service failed: ", e);
        }
	}

	/**
	 * ping命令。如果ping不通，返回的PingHour中的responseTime为0
	 * @param ip 需要ping的IP地址
	 * @param devId 需要Ping的设备的ID
	 * @param isSnmpPing 是否使用SNMP ping
	 * @return
	 */ 
	private PingHourExtension pingMonitorDevice(SnmpService snmpService, String ip, String devId, boolean isSnmpPing) {

		PingHourExtension device = null;
		Long delayTm = 0L;
		boolean reachable = false;

		// Elapsed time covers only the reachability call, which for the IP check is given a 3000
		// ms limit.
		Long begin = System.currentTimeMillis();
		if (isSnmpPing) {
			// With no cached credit, reachable stays false and the device is reported unreachable.
			Credit credit=CreditCache.getDeviceId2SnmpCreditMap().get(deviceId);
			if(credit!=null){
				Integer retry=credit.getRetry();
				// The retry count is zeroed for this one check and then put back, so the credit
				// keeps its own setting afterwards.
				credit.setRetry(0);
				reachable = ProbeUtils.isSnmpProtocolOpen(snmpService,ip,credit);//util类中已封装用指定的provider进行ping
				credit.setRetry(retry);
			}
		}else{
			reachable = IpPing.isIpReachable(ip, 3000);
		}

		Long end = System.currentTimeMillis();
		delayTm = end - begin;
		// Clamped to at least 1 ms because 0 is reserved for unreachable: a reachable answer
		// measured at 0 ms is reported as 1.
		if(delayTm < 1){
			delayTm = 1L;
		}
		
		Map<String, MonitorDevice> id2MonitorDevMap = MonitorCache.getId2MonitorDevMap();
		MonitorDevice monDevice = id2MonitorDevMap.get(devId);
		
		device = new PingHourExtension();
		device.setPingId(UUID.randomUUID().toString());
		device.setDeviceId(devId);

		if (reachable) {
				device.setResponseTime(delayTm.doubleValue());
				// A reachable device slower than 5000 ms gets response time 0 but is still marked
				// online.
				if(delayTm > 5000 ){
					device.setResponseTime(0D);
					log.error("_____________({})Ping response time error: - {}", ip, delayTm.toString());
				}
				if(monDevice!=null){
					monDevice.setOnline(true);
				}
			
		} else {
			device.setResponseTime(0D);
			if(monDevice!=null){
				monDevice.setOnline(false);
			}
		}
		
		//如果该被监设备处于在线状态，则试图去访问SNMP权限	
		Map<String, Integer> ip2SnmpInvaildCount = MonitorCache.getIp2SnmpInvaildCount();
		// Reads the online flag set just above, so the privilege check runs only for devices found
		// reachable in this call.
		if(monDevice!=null && monDevice.isOnline()){
			
			String snmpPrivilege = ProbeUtils.getSnmpPrivilege(snmpService, ip, CreditCache.getDeviceId2SnmpCreditMap().get(deviceId),tagId);
			if("inaccessible".equals(snmpPrivilege)){
				
				// Trace for one IP: stored counts 0, 1 and 2 yield null and store 1, 2 and 3; the
				// fourth consecutive inaccessible result finds 3 and is passed on. Any other
				// result resets the count to 0.
				Integer count = ip2SnmpInvaildCount.get(ip);
				if(count==null) count= 0;
				
				//连续3次SNMP都不可达才认为是设备的SNMP配置错误
				if(count<3){
					snmpPrivilege = null; //视为null，不返回“inaccessible”
				}
				ip2SnmpInvaildCount.put(ip, count + 1);
			}else{
				ip2SnmpInvaildCount.put(ip, 0);
			}
			
			device.setSnmpPrivilege(snmpPrivilege);
		}else{
			device.setSnmpPrivilege(null);
			// An offline device resets an existing counter without adding a new key.
			if(ip2SnmpInvaildCount.containsKey(ip)){
				ip2SnmpInvaildCount.put(ip, 0);
			}
		}

		return device;
	}
	public void setTagId(final String tagId) {
		this.tagId = tagId;
	}
}
