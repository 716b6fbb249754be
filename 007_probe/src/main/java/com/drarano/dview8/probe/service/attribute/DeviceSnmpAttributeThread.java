/*
 * Polls one device's attribute templates over SNMP, hands the result to a shared queue, and
 * signals a Phaser when done. run delegates to getAttributesBySnmp. That method validates the
 * IpCredit, creates a fresh Snmp4jProvider, fills a list through
 * AttributeUtils.buildDeviceAttributes, and offers a DeviceMonitorsSet to the queue. The Phaser
 * lets a coordinator wait until each device task has signalled.
 */
package com.drarano.dview8.probe.service.attribute;

import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;
import com.drarano.dview8.common.utils.snmp.SnmpService;
import com.drarano.dview8.probe.model.topology.IpCredit;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Phaser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Deprecated
public class DeviceSnmpAttributeThread implements Runnable{
	private static final Logger log = LoggerFactory.getLogger(DeviceSnmpAttributeThread.class);
	private IpCredit ipCredit = null;
	private List<AttributeTemplate> attributeTemplates;
	private Phaser phaser = null;
	private BlockingQueue<DeviceMonitorsSet> deviceAttributeResult;
	
	public DeviceSnmpAttributeThread(IpCredit ipCredit,
			List<AttributeTemplate> attributeTemplates,
			BlockingQueue<DeviceMonitorsSet> deviceAttributeResult,
			Phaser phaser) {
		this.ipCredit = ipCredit;
		this.attributeTemplates = attributeTemplates;
		this.deviceAttributeResult = deviceAttributeResult;
		this.phaser = phaser;
	}
	
	public void run() {
		try {
			getAttributesBySnmp();
		} catch (Throwable e) {
			log.error("Attribute {} Task failed: {} ",
					ipCredit,
					e
					);
			if (phaser != null) {
				phaser.arriveAndDeregister();
			}
		}
	}
	
	private void getAttributesBySnmp(){
		if (ipCredit == null ||
				Utils.isEmpty(ipCredit.getDeviceId()) ||
				Utils.isEmpty(ipCredit.getIp()) ||
				ipCredit.getCredit() == null ||
				Utils.isEmpty(attributeTemplates)) {
			
			// A missing device id, IP, credit or template list still counts as an arrival, so the
			// phase can advance without this device.
			if (phaser != null) phaser.arrive();
			return;
		}
		
		SnmpService snmpService = new Snmp4jProvider();
		List<MonitorItem> attributeItems = new ArrayList<MonitorItem>();
		
		AttributeUtils.buildDeviceAttributes(ipCredit.getDeviceId(), ipCredit.getIp(), snmpService,
				ipCredit.getCredit(), attributeTemplates, attributeItems);
		
		DeviceMonitorsSet deviceMonitorsSet = new DeviceMonitorsSet();
		deviceMonitorsSet.setMonitorItems(attributeItems);
		deviceMonitorsSet.setDeviceId(ipCredit.getDeviceId());
		// offer does not block. On a full bounded queue it returns false, and this device's
		// results are logged and dropped. Empty results are never queued.
		if (!Utils.isEmpty(attributeItems) && (deviceAttributeResult != null)) {
			boolean flag = deviceAttributeResult.offer(deviceMonitorsSet);
			if (!flag) {
				log.error("Put DeviceAttributeValue to queue failed.{}.{}",ipCredit.getIp(), Utils.getLineInfo());
			}
		}
		if (phaser != null) {
			phaser.arrive();
		}
		return;
	}
}
