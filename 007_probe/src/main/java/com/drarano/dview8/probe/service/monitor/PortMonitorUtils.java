/*
 * Builds PortMonitorItem records for a device's interfaces (index, name, admin and link state,
 * speed) from SNMP reads. buildSingleDevicePort handles one index with a single batch get.
 * buildDevicePortsByStatus walks whole columns and joins them by the index suffix of each returned
 * OID. Both collect items in an index-keyed map, pass it with a list of indexes to
 * MonitorUtils.buildDevicePortsByGetPro, then append every item in the map to the caller's list.
 * isPortNeedMoitor supplies the indexes a caller can pass to buildDevicePortsByStatus as the ones
 * to leave out.
 */
package com.drarano.dview8.probe.service.monitor;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.PortMonitorItem;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.SnmpService;
import com.drarano.dview8.probe.model.monitor.MonitorDevice;
import com.drarano.dview8.probe.model.monitor.PortMonitorEntry;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PortMonitorUtils {

	private final static Logger log = LoggerFactory.getLogger(PortMonitorUtils.class);
	/**
	 * Pause in milliseconds between consecutive column walks against the same device.
	 */
	private static final long TIME_DELAY=10;

	/**
	 * 增加单个指定接口
	 * @param ip
	 * @param snmpService
	 * @param credit
	 * @param panelTemplate
	 * @param portMonitorItems
	 * @param ifIndex
	 */
	public static void buildSingleDevicePort(String ip, SnmpService snmpService, Credit credit, PanelTemplate panelTemplate,
			List<PortMonitorItem> portMonitorItems,String ifIndex,DevicePortsSet devicePortsSet) {		
		List<String> ifIndexesUp = new ArrayList<String>();
		// This list always holds the given index, so it is handed on for per-port gets whatever
		// its link state.
		ifIndexesUp.add(ifIndex);
		Map<String, PortMonitorItem> index2portMonitorItemMap = new HashMap<String, PortMonitorItem>();

		// The four results are read back by position: 0 as admin state, 1 as link state, 2 as name
		// and 3 as speed, matching the order added here.
		List<VariableBind> getList=Lists.newArrayList();;
		VariableBind vb=new VariableBind();
		vb.setOid(".1.3.6.1.2.1.2.2.1.7."+ifIndex);
		getList.add(vb);
		vb=new VariableBind();
		vb.setOid(".1.3.6.1.2.1.2.2.1.8."+ifIndex);
		getList.add(vb);
		vb=new VariableBind();
		vb.setOid(".1.3.6.1.2.1.31.1.1.1.1."+ifIndex);
		getList.add(vb);
		vb=new VariableBind();
		vb.setOid("1.3.6.1.2.1.2.2.1.5."+ifIndex);
		getList.add(vb);
		SnmpReturn result=snmpService.snmpBatchGet(ip, credit, getList);
		List<VariableBind> list=result.getResultObject();
		
		// Any other result count adds nothing to portMonitorItems.
		if(list.size()!=4)
			return;
		PortMonitorItem item = new PortMonitorItem();
		item.setDeviceIp(ip);
		item.setIndex(ifIndex);	
		// The speed stays "0" when the read speed is invalid; if reading the values throws, the
		// exception is logged and the item is still added with the fields set so far.
		item.setAdminStatus("Up");
		item.setLinkStatus("Down");
		item.setSpeed("0");

		try{
			if(ProbeUtils.isSnmpValueVaild(list.get(0).getValueStr())){						
					if("1".equals(list.get(0).getValueStr())){
						item.setAdminStatus("Up");
					}else {
						item.setAdminStatus("Down");
					}				
			}else{
				// An invalid admin or link state ends the method with nothing added, unlike a bad
				// name, which is stored as null, or a bad speed.
				return;
			}
			if(ProbeUtils.isSnmpValueVaild(list.get(1).getValueStr())){
				if("1".equals(list.get(1).getValueStr())){
					item.setLinkStatus("Up");
				}else{
					item.setLinkStatus("Down");
				}
			}else{
				return;
			}
			if(ProbeUtils.isSnmpValueVaild(list.get(2).getValueStr())){//Port name
				item.setName(list.get(2).getValueStr());	
			}else{
				item.setName(null);	
			}
			if(ProbeUtils.isSnmpValueVaild(list.get(3).getValueStr())){//Port speed				
				// The speed is stored as read, without the megabit scaling applied in
				// buildDevicePortsByStatus.
				item.setSpeed(list.get(3).getValueStr());
			}
			
		}catch(Exception e){
			log.error("buildSingleDevicePort() meet Exception: -{}", Utils.getErrorMsg(e));
		}
		
		index2portMonitorItemMap.put(ifIndex, item);

		//构建设备的接口PDU列表，给Get去取端口值
		MonitorUtils.buildDevicePortsByGetPro(ip,snmpService, credit, index2portMonitorItemMap, ifIndexesUp, devicePortsSet);
		
		for(PortMonitorItem port:index2portMonitorItemMap.values())
		{
			portMonitorItems.add(port);
		}
	}
		
	/**索引值小于1的接口不监控
	 * @param ip
	 * @param snmpService
	 * @param credit
	 * @param panelTemplate
	 * @param portMonitorItems
	 * @param notIfIndexes,不监听接口id
	 */
	public static void buildDevicePortsByStatus(String ip, SnmpService snmpService, Credit credit, PanelTemplate panelTemplate,
			List<PortMonitorItem> portMonitorItems,List<String> notIfIndexes,DevicePortsSet devicePortsSet) {
		String snmpValue = null, oid = null, match = null, indexStr = null;
		PortMonitorItem port = null;
		List<String> ifIndexesUp = new ArrayList<String>();
		
		
		// A null template adds nothing to portMonitorItems.
		if (panelTemplate == null) {
			return;
		}
		Map<String, PortMonitorItem> index2portMonitorItemMap = new HashMap<String, PortMonitorItem>();
		
		// All five columns are walked up front, each followed by a pause; only the fallback speed
		// column and a possible re-walk are read later.
		SnmpReturn portIndexes = snmpService.snmpColumn(ip, "1.3.6.1.2.1.2.2.1.1", credit, null);
		sleepMillisecond(TIME_DELAY);
		SnmpReturn portAdminStatuss = snmpService.snmpColumn(ip, ".1.3.6.1.2.1.2.2.1.7", credit, null);
		sleepMillisecond(TIME_DELAY);
		SnmpReturn portLinkStatuss = snmpService.snmpColumn(ip, ".1.3.6.1.2.1.2.2.1.8", credit, null);
		sleepMillisecond(TIME_DELAY);
		SnmpReturn portXSpeeds = snmpService.snmpColumn(ip, "1.3.6.1.2.1.31.1.1.1.15", credit, null);
		sleepMillisecond(TIME_DELAY);
		SnmpReturn portNames = snmpService.snmpColumn(ip, "1.3.6.1.2.1.31.1.1.1.1", credit, null);
		sleepMillisecond(TIME_DELAY);
		// If the index column is invalid, nothing is added.
		if (ProbeUtils.isSnmpValueVaild(portIndexes)) {
			/*
			 * 3.1 将接口Index加入到结果集列表当中，索引初始值设置为接口索引值
			 * 同时设置接口管理状态/运行状态/速率的缺省值
			 */
			for (VariableBind vb : portIndexes.getResultObject()) {
				port = new PortMonitorItem();
				// The trimmed value, not the OID, becomes the map key that later columns are
				// matched against; zero, negative or non-numeric values are skipped.
				snmpValue = vb.getValueStr().trim();
				try{
					int number=Integer.parseInt(snmpValue);
					if(number<1)
						continue;
				}catch(Exception e){
					continue;
				}
                port.setDeviceIp(ip);
                port.setIndex(snmpValue);
                port.setAdminStatus("Up");
                port.setLinkStatus("Down");
                port.setSpeed("0");
                index2portMonitorItemMap.put(snmpValue, port);
			}
			// Without valid link states the method returns and the items built so far are
			// discarded.
			if (!ProbeUtils.isSnmpValueVaild(portLinkStatuss)) {
				return;
			}
			/**
			 * 3.2 获取接口的运行状态
			 * 记录status=up的接口索引
			 */
			match = "1.3.6.1.2.1.2.2.1.8."; 
			for(VariableBind vb : portLinkStatuss.getResultObject()){
				snmpValue = vb.getValueStr().trim();
				oid = vb.getOid().trim();

				// The index is whatever follows the prefix: for OID 1.3.6.1.2.1.2.2.1.8.12 it is
				// "12". Rows whose index has no key in the map are ignored.
				indexStr = oid.substring(match.length(), oid.length());
				port = index2portMonitorItemMap.get(indexStr);//没有对应的索引的接口跳过
				if(port == null) {
					continue;
				}
				// Only value 1 counts as Up, and only Up ports are handed on for per-port gets.
				if("1".equals(snmpValue)){
					port.setLinkStatus("Up");
					ifIndexesUp.add(indexStr);
				}
				else{
					port.setLinkStatus("Down");
				}
			}
			
			/*
			 * 获取接口名
			 */
			if (ProbeUtils.isSnmpValueVaild(portNames)) {
				// Names are optional: an invalid name column is skipped, whereas an invalid
				// admin-state column below ends the method with nothing added.
				match = "1.3.6.1.2.1.31.1.1.1.1.";
				for (VariableBind vb : portNames.getResultObject()) {
					snmpValue = vb.getValueStr().trim();
					oid = vb.getOid().trim();

					indexStr = oid.substring(match.length(), oid.length());
					port = index2portMonitorItemMap.get(indexStr);//没有对应的索引的接口跳过
					if(port == null) {
						continue;
					}
					port.setName(snmpValue);
				
				}
			}

			/**
			 * 3.3 获取端口的管理状态
			 */
			if (ProbeUtils.isSnmpValueVaild(portAdminStatuss)) {
				match = "1.3.6.1.2.1.2.2.1.7.";
				for (VariableBind vb : portAdminStatuss.getResultObject()) {
					snmpValue = vb.getValueStr().trim();
					oid = vb.getOid().trim();
					
					indexStr = oid.substring(match.length(), oid.length());
					port = index2portMonitorItemMap.get(indexStr);//没有对应的索引的接口跳过
					if(port == null) {
						continue;
					}
					if("1".equals(snmpValue))
						port.setAdminStatus("Up");
					else
						port.setAdminStatus("Down");
				}
			
			
			}else return;
			
			//如果使用xspeeds类型1.3.6.1.2.1.31.1.1.1.15获取不到接口速率，则直接拿1.3.6.1.2.1.2.2.1.5获取
			if (!ProbeUtils.isSnmpValueVaild(portXSpeeds)) {
				// Runs only when the first high-speed walk was invalid; if this fallback column is
				// also invalid, nothing is added.
				SnmpReturn portSpeeds = snmpService.snmpColumn(ip, "1.3.6.1.2.1.2.2.1.5", credit, null);
				if (!ProbeUtils.isSnmpValueVaild(portSpeeds)) {
					return;
				}
				boolean needRepair=false;//是否需要校改数据
				match = "1.3.6.1.2.1.2.2.1.5.";
				for (VariableBind vb : portSpeeds.getResultObject()) {
					snmpValue = vb.getValueStr().trim();
					String oid2 = vb.getOid().trim();

					String indexStr2 = oid2.substring(match.length(), oid2.length());
					PortMonitorItem port2 = index2portMonitorItemMap.get(indexStr2);//没有对应的索引的接口跳过
					if(port2 == null) {
						continue;
					}
					// Ports not Up keep speed "0" whatever the device reports.
					if(!"Up".equals(port2.getLinkStatus())){
						port2.setSpeed("0");
						continue;
					}
					if(ProbeUtils.isValidIfSpeed(snmpValue)){
						port2.setSpeed(snmpValue);
						
					}else{
						port2.setSpeed("0");
						needRepair=true;
					}
				}
				// One unusable speed for an Up port causes a single re-walk of the high-speed
				// column; if that walk is valid, the loop below overwrites the fallback speeds of
				// Up ports.
				if(needRepair){//表示需要修矫数据
					portXSpeeds = snmpService.snmpColumn(ip, "1.3.6.1.2.1.31.1.1.1.15", credit, null);
					sleepMillisecond(TIME_DELAY);
				}
			}
				
			if (ProbeUtils.isSnmpValueVaild(portXSpeeds)) {
				match = "1.3.6.1.2.1.31.1.1.1.15.";
				for (VariableBind vb : portXSpeeds.getResultObject()) {
					snmpValue = vb.getValueStr().trim();
					oid = vb.getOid().trim();
					indexStr = oid.substring(match.length(), oid.length());
					
					port = index2portMonitorItemMap.get(indexStr);//没有对应的索引的接口跳过
					//只有link up的才设置端口速率
					if(port == null || !"Up".equals(port.getLinkStatus())) {
						continue;
					}
					//速率单位为M时补足为bps
					try{
						// Values up to 1000000 are taken as megabits and get six zeros appended,
						// e.g. "100" becomes "100000000"; larger values are kept as they are. A
						// non-numeric value is logged and gives "0".
						Long speed = Long.parseLong(snmpValue);
						if(speed > 1000000){
							port.setSpeed(snmpValue);						
						}else{
							port.setSpeed(snmpValue+"000000");
						}
					}catch(Exception e){
						log.error("device ip({}), speed Long.parseLong failed. e-{}", ip, Utils.getErrorMsg(e));
						
						port.setSpeed("0");
					}
				}
			}
			
			// notIfIndexes must not be null. Removal only changes which indexes get per-port gets;
			// excluded ports are still appended to portMonitorItems.
			ifIndexesUp.removeAll(notIfIndexes);//移除设定不监听的接口id
			
			//构建设备的接口PDU列表，给Get去取端口值
			MonitorUtils.buildDevicePortsByGetPro(ip,snmpService, credit, index2portMonitorItemMap, ifIndexesUp, devicePortsSet);
			// Items for down ports are included too, so the caller's list holds every accepted
			// index.
			for(PortMonitorItem item:index2portMonitorItemMap.values())
			{
				portMonitorItems.add(item);
			}
		}
	}



	
	/**
	 * 返回该监控节点中被设置为不监控的端口号列表
	 * @return
	 */
	public static List<String> isPortNeedMoitor(MonitorDevice monitorDevice) {
		// A null device yields an empty list.
		List<String> ifIndexes=Lists.newArrayList();
		if(monitorDevice==null)
			return ifIndexes;
		
		Map<String,PortMonitorEntry> id2PortMonitorEntryMap = monitorDevice.getId2PortMonitorEntryMap();
		List<PortMonitorEntry> ports=Lists.newArrayList(id2PortMonitorEntryMap.values());
		
		if(ports == null) return ifIndexes;
		for(PortMonitorEntry port: ports){
			// Only entries whose isOpen is explicitly false and whose port number is non-empty are
			// listed; entries with null isOpen are skipped.
			if(port.getIsOpen() == null) continue;
			boolean rxNeed=port.getIsOpen();
			if(!rxNeed){
				if(Utils.isEmpty(port.getPortNo()))
					continue;
				else
					ifIndexes.add(port.getPortNo());
			}
		}
		
		return ifIndexes;
	}
	
	private static void sleepMillisecond(long time) {
		try {
			// An interrupt ends the pause early, prints the stack trace and lets the caller carry
			// on.
			Thread.sleep(time);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
}
