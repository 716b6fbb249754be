/*
 * Polls devices for monitor values over SNMP and HTTP(S) and routes the results to the probe's
 * queues. buildDeviceMonitors and buildDeviceHttpResponse each turn a device's monitor templates
 * into MonitorItem objects and append them to a caller-supplied list. putMonitorItems2Queue then
 * wraps that list and offers it to one of two queues, using isSmallMonitors to choose.
 * buildDeviceInterfaceByTraffic is a separate path: it delegates per-interface batch SNMP gets to
 * buildDevicePortsByGetPro, then copies the traffic counters back onto the caller's Interface
 * objects.
 */
package com.drarano.dview8.probe.service.monitor;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.device.Interface;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.model.monitor.DeviceMonitorsSet;
import com.drarano.dview8.common.model.monitor.DevicePortsSet;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.MonitorValue;
import com.drarano.dview8.common.model.monitor.PortMonitorItem;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.model.template.MonitorTemplateOIDCopy;
import com.drarano.dview8.common.model.template.MonitorTemplateUrl;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.SnmpService;
import com.drarano.dview8.probe.base.cache.MonitorCache;
import com.drarano.dview8.probe.base.queues.ProbeQueue;
import com.drarano.dview8.probe.base.request.HttpOrHttpsClient;
import com.drarano.dview8.probe.utils.LogPrint;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 设备监控值获取工具类。
 */
public class MonitorUtils {

	private static final Logger log = LoggerFactory.getLogger(MonitorUtils.class);
	
	/**
	 * 设置SNMP设备的各个监控值
	 * @param devId 设备ID
	 * @param ip    设备IP
	 * @param snmpService
	 * @param credit
	 * @param monitorTemplates
	 * @param monitorItems
	 */
	public static void buildDeviceMonitors(String devId, String ip, SnmpService snmpService, 
			Credit credit, List<MonitorTemplate> monitorTemplates, List<MonitorItem> monitorItems) {
		// 参数校验
		if (Utils.isEmpty(monitorTemplates)) {
			// No templates means nothing is appended to monitorItems; the caller's list is left as
			// it was.
			return;
		}
		// 遍历监控器模板,
		for (MonitorTemplate template : monitorTemplates) {
			// Templates without an SNMP OID list produce no MonitorItem at all, not even an empty
			// one.
			if (template.getMonitorItem() == null || Utils.isEmpty(template.getMonitorItem().getSnmpOidList())) {
				continue;
			}
			// 创建设备监控实体。
			MonitorItem monitorItem = new MonitorItem();
			List<MonitorValue> monitorValues = Lists.newArrayList();
			monitorItem.setDeviceId(devId);
			monitorItem.setDeviceIp(ip);
			monitorItem.setMonitorId(template.getMonitorTemId());
			monitorItem.setMonitorCategoryId(template.getMonitorCategoryId());
			monitorItem.setMonitorName(template.getMonitorName());
			monitorItem.setMonitorValues(monitorValues);
			// 设备监控开始执行时间。
			monitorItem.setExecuteTime(ProbeUtils.getExecuteTime(devId, template.getMonitorTemId()));
			// The timestamp mirrors the execute time in epoch milliseconds, so both fields always
			// agree.
			monitorItem.setTimestamp(monitorItem.getExecuteTime().getTime());
			// 遍历监控器模板中的OID List，逐个通过SNMP取值并存放至monitorValues中。
			try {
				for(MonitorTemplateOID monOid : template.getMonitorItem().getSnmpOidList()) {
					// An OID that carries relational OIDs is treated as a table: each sub-OID is
					// walked column-wise and the parent OID itself is never queried.
					if (monOid.getRelationalOids() != null && !Utils.isEmpty(monOid.getRelationalOids().getSnmpOidList())) {
						for (MonitorTemplateOIDCopy monOidSub : monOid.getRelationalOids().getSnmpOidList()) {
							String oidSub = monOidSub.getOid();
							String syntaxSub = monOidSub.getValueType();
							String accessSub = monOidSub.getAccess();
							if (Utils.isEmpty(accessSub)) {
								// A blank access value defaults to readable, so only an explicit
								// "N" or "not-accessible" skips the OID.
								accessSub = "R";
							}
							Boolean isLeafNodeSub = monOidSub.getIsLeafNode();
							if (isLeafNodeSub == null) {
								// The default is written back onto the shared template object, so
								// later runs see false instead of null. The local value is not
								// used on this table path.
								monOidSub.setIsLeafNode(false);
							}
							if (Utils.isEmpty(oidSub) || "N".equals(accessSub) || "not-accessible".equals(accessSub)) {
								continue;
							}
							
							// Records which category, OID and time this thread is currently
							// querying for this IP. The entry is keyed by thread name plus IP, so
							// each later put from the same thread overwrites it.
							MonitorCache.getIp2OpOidNameOidTime().put(Thread.currentThread().getName() + "---" + ip, template.getMonitorCategory()+ " " + oidSub + " " + new Date().toString());
							SnmpReturn walkValue = snmpService.snmpColumn(ip, oidSub, credit, syntaxSub);
							// A failed or empty walk skips only this sub-OID; the other sub-OIDs
							// of the template are still tried.
							boolean isVaild = ProbeUtils.isSnmpValueVaild(walkValue);
							if (! isVaild) {
								continue;
							}
							// The two lists are index-aligned: valueList.get(i) is the value
							// returned for row OID valueOidList.get(i).
							List<String> valueList = Lists.newArrayList();
							List<String> valueOidList = Lists.newArrayList();
							for (VariableBind vb : walkValue.getResultObject()) {
								String value = vb.getValueStr();	
								valueList.add(value);
								valueOidList.add(vb.getOid());
							}
							MonitorValue monitorValue = new MonitorValue();
							monitorValue.setSnmpOid(oidSub);
							monitorValue.setValueList(valueList);
							monitorValue.setValueOidList(valueOidList);
							monitorValue.setValueCategory("TableValue");
							monitorValues.add(monitorValue);
						}
					} else {
						String oid = monOid.getOid();
						String syntax = monOid.getValueType();
						String access = monOid.getAccess();
						if (Utils.isEmpty(access)) {
							access = "R";
						}
						Boolean isLeafNode = monOid.getIsLeafNode();
						if (isLeafNode == null) {
							// Scalar OIDs default to leaf nodes, which disables the GETNEXT
							// fallback below. This default is also persisted on the template.
							isLeafNode = true;
							monOid.setIsLeafNode(true);
						}
						if (Utils.isEmpty(oid) || "N".equals(access) || "not-accessible".equals(access)) {
							continue;
						}
						
						MonitorCache.getIp2OpOidNameOidTime().put(Thread.currentThread().getName() + "---" + ip, template.getMonitorCategory() + " " + oid + " " + new Date().toString());
						// Non-table OIDs use a single GET, and the result is stored as one
						// SingleValue.
						SnmpReturn getValue = snmpService.snmpGet(ip, oid, credit, syntax);
						String value = ProbeUtils.getSnmpReturnValue(getValue);
						// get不成功再走GETNEXT
						if(!isLeafNode && !ProbeUtils.isSnmpValueVaild(value) && !"N".equals(access) && !"not-accessible".equals(access)) {
							// For a non-leaf OID, a plain GET usually misses because the instance
							// suffix is absent, so GETNEXT fetches the first instance beneath it
							// instead.
							getValue = snmpService.snmpGetNext(ip, oid, credit, syntax);
							value = ProbeUtils.getSnmpReturnValue(getValue);
						}
						// An OID whose value is invalid even after the fallback is dropped
						// silently, so a MonitorItem may end up with fewer values than the
						// template has OIDs.
						if (! ProbeUtils.isSnmpValueVaild(value)) {
							continue;
						}
						MonitorValue monitorValue = new MonitorValue();
						monitorValue.setSnmpOid(oid);
						monitorValue.setValue(value);
						monitorValue.setValueCategory("SingleValue");
						monitorValues.add(monitorValue);
					}
				}
			} catch (Exception e) {
				// Any exception discards the whole template's MonitorItem, including values
				// already collected, and clears this thread's in-progress marker before moving to
				// the next template.
				MonitorCache.getIp2OpOidNameOidTime().remove(Thread.currentThread().getName() + "---" + ip);
				log.error("Device Monitor SNMP meet exception. -{}", Utils.getErrorMsg(e));
				continue;
			}
			
			// 按配置打印监控日志。
			if (LogPrint.LogDeviceMonitor) {
				// Logging happens only when device-monitor logging is on and the configured
				// category is either "all" (any case) or exactly this template's category id.
				if ("all".equalsIgnoreCase(LogPrint.LogMonitorCategory) ||
						(!Utils.isEmpty(LogPrint.LogMonitorCategory) && LogPrint.LogMonitorCategory.equals(template.getMonitorCategoryId()))) {
					log.info("[SNMPMonitor @ {}] IP:{},devId:{}\nMonitorTemplate:{}\nMonitorResult:{}\n",
							template.getMonitorCategoryId(), ip, devId, Utils.obj2JsonStr(template), Utils.obj2JsonStr(monitorItem));
				}
			}
			if (monitorItem != null) {
				monitorItems.add(monitorItem);
			}
			// The in-progress marker is cleared after each successful template, so the cache only
			// holds a query that is still running.
			MonitorCache.getIp2OpOidNameOidTime().remove(Thread.currentThread().getName() + "---" + ip);
		}
	}
	
	/**
	 * 获取设备端口流量信息。
	 * @param ip       设备IP
	 * @param snmpService
	 * @param credit
	 * @param index2InterfaceMap
	 */
	public static void buildDeviceInterfaceByTraffic(String ip, SnmpService snmpService,
			Credit credit, Map<String, Interface> index2InterfaceMap) {
		// 获取设备对应的端口list
		DevicePortsSet devPortsSet = new DevicePortsSet();
		// Indexes are converted to strings here and again in the copy-back loop, so both loops
		// look up the same map keys.
		List<Interface> interfaces = Lists.newArrayList(index2InterfaceMap.values());
		List<String> ifIndexes = Lists.newArrayList();
		// If two interfaces share an index, the later PortMonitorItem replaces the earlier one.
		// Both interfaces then receive the same counters.
		Map<String, PortMonitorItem> index2portMonitorItemMap = new HashMap<String, PortMonitorItem>();
		if (! Utils.isEmpty(interfaces)) {
			for (Interface intf : interfaces) {
				String ifIndex = String.valueOf(intf.getIndex());
				ifIndexes.add(ifIndex);
				PortMonitorItem item = new PortMonitorItem();
				item.setIndex(ifIndex);
				index2portMonitorItemMap.put(ifIndex, item);
			}
			//SNMP GET的方式获取端口详细信息
			buildDevicePortsByGetPro(ip, snmpService, credit, index2portMonitorItemMap, ifIndexes, devPortsSet);
		}
		// 给Interface赋相应的监控值
		if(! Utils.isEmpty(interfaces)) {
			// Interfaces whose batch was skipped still have an item with null counters, and those
			// nulls are copied over any earlier values.
			for (Interface intf : interfaces) {
				String ifIndex = String.valueOf(intf.getIndex());
				PortMonitorItem item = index2portMonitorItemMap.get(ifIndex);
				if(item != null) {
					intf.setInOctets(item.getInOctets());
					intf.setOutOctets(item.getOutOctets());
					intf.setInUcastPkts(item.getInUcastPkts());
					intf.setOutUcastPkts(item.getOutUcastPkts());
					intf.setInNUcastPkts(item.getInNUcastPkts());
					intf.setOutNUcastPkts(item.getOutNUcastPkts());
					intf.setInDiscards(item.getInDiscards());
					intf.setInErrors(item.getInErrors());
					intf.setOutDiscards(item.getOutDiscards());
					intf.setOutErrors(item.getOutErrors());
					// The ifXTable flag is device-wide: it comes from a probe made on the first
					// interface only.
					intf.setIfXTable(devPortsSet.isIfxTable());
				}
			}
		}
	}
	
	/**
	 * 通过get模式，获取端口详细流量信息和接口类型等
	 * @param ip                      设备IP
	 * @param snmpService
	 * @param credit
	 * @param index2portMonitorItemMap intface的index与portMonitorItem的对应
	 * @param devicePortsSet
	 * @param ifIndexes
	 */
	public static void buildDevicePortsByGetPro(String ip, SnmpService snmpService, Credit credit,
			Map<String, PortMonitorItem> index2portMonitorItemMap, 
			List<String> ifIndexes, DevicePortsSet devicePortsSet) {

		// Without indexes there are no SNMP calls, and devicePortsSet keeps its default ifxTable
		// value.
		if (Utils.isEmpty(ifIndexes)) {
			return;
		}
		
		// The "inital" state means the probe has not run yet. It is resolved exactly once, on the
		// first index, to "true" or "false", and that choice then fixes the OID set for every
		// interface.
		String ifxJudge = "inital"; 
		List<VariableBind> getList = Lists.newArrayList();
		// Each pass sends one batch GET for a single interface. It has seven fixed OIDs plus four
		// from whichever branch applies, for eleven variable binds in total.
		for (String index : ifIndexes) {
			VariableBind vb ;
			vb=new VariableBind();
			vb.setOid(".1.3.6.1.2.1.2.2.1.12."+index);
			getList.add(vb);
			
			vb=new VariableBind();
			vb.setOid(".1.3.6.1.2.1.2.2.1.13."+index);
			getList.add(vb);
			
			vb=new VariableBind();
			vb.setOid(".1.3.6.1.2.1.2.2.1.14."+index);
			getList.add(vb);
			
			vb=new VariableBind();
			vb.setOid(".1.3.6.1.2.1.2.2.1.15."+index);
			getList.add(vb);
			
			vb=new VariableBind();
			vb.setOid(".1.3.6.1.2.1.2.2.1.18."+index);
			getList.add(vb);
			
			vb=new VariableBind();
			vb.setOid(".1.3.6.1.2.1.2.2.1.19."+index);
			getList.add(vb);
			
			vb=new VariableBind();
			vb.setOid(".1.3.6.1.2.1.2.2.1.20."+index);
			getList.add(vb);
			
			// A valid answer to the probe OID selects the four OIDs of the first branch; otherwise
			// the second branch's four are used.
			if(ifxJudge.equals("inital")) {
				SnmpReturn getValue = snmpService.snmpGet(ip, ".1.3.6.1.2.1.31.1.1.1.6."+index, credit, null);
				if (ProbeUtils.isSnmpValueVaild(getValue)) {
					ifxJudge = "true";
				} else {
					ifxJudge = "false";
				}
			}
			
			if(ifxJudge.equals("true")) {
				devicePortsSet.setIfxTable(true);
				vb=new VariableBind();
				vb.setOid(".1.3.6.1.2.1.31.1.1.1.7."+index);
				getList.add(vb);
				
				vb=new VariableBind();
				vb.setOid(".1.3.6.1.2.1.31.1.1.1.11."+index);
				getList.add(vb);
				
				vb=new VariableBind();
				vb.setOid(".1.3.6.1.2.1.31.1.1.1.6."+index);
				getList.add(vb);
				
				vb=new VariableBind();
				vb.setOid(".1.3.6.1.2.1.31.1.1.1.10."+index);
				getList.add(vb);
			}
			
			if(ifxJudge.equals("false")) {
				devicePortsSet.setIfxTable(false);
				vb=new VariableBind();
				vb.setOid(".1.3.6.1.2.1.2.2.1.11."+index);
				getList.add(vb);
						
				vb=new VariableBind();
				vb.setOid(".1.3.6.1.2.1.2.2.1.17."+index);
				getList.add(vb);
						
				vb=new VariableBind();
				vb.setOid(".1.3.6.1.2.1.2.2.1.10."+index);
				getList.add(vb);
						
				vb=new VariableBind();
				vb.setOid(".1.3.6.1.2.1.2.2.1.16."+index);
				getList.add(vb);
			}
			
			// Result order is assumed to match request order. The parsing below reads values by
			// position, so index 0 holds the value for the first OID appended above and index 10
			// the last.
			SnmpReturn result = snmpService.snmpBatchGet(ip, credit, getList);
			List<VariableBind> list = result.getResultObject();
			// The list is cleared so the next interface's batch does not resend this interface's
			// OIDs.
			getList = Lists.newArrayList();
			
			// 若返回的getList值有noSuchObject的话，则用0表示。
			if(! Utils.isEmpty(list)) {
				// Error markers such as "noSuchObject", "Exception", "Error" or "null" are
				// rewritten to "0", so a missing counter becomes zero rather than null.
				for(VariableBind portVb : list) {
					if ("noSuchObject".equalsIgnoreCase(portVb.getValueStr()) || 
							"Exception".equalsIgnoreCase(portVb.getValueStr()) ||
							"Error".equalsIgnoreCase(portVb.getValueStr()) ||
							"null".equalsIgnoreCase(portVb.getValueStr())) {
						portVb.setValueStr("0");
					}
				}
			}
			
			// An invalid batch result stops processing of all remaining interfaces, not just this
			// one.
			if (! ProbeUtils.isSnmpValueVaild(result)) {
				break;
			}
			// Anything other than exactly eleven binds means positions cannot be trusted, so this
			// interface keeps null counters.
			if (list.size() != 11) {
				continue;
			}

			// The index always comes from the map's own keys when called from
			// buildDeviceInterfaceByTraffic, but external callers may pass indexes that are not in
			// the map.
			PortMonitorItem item = index2portMonitorItemMap.get(index);
			if(item == null) continue;
			
			try {
				// Positions 7 to 10 come from the branch-specific OIDs, so their meaning depends
				// on the branch that the one-time probe selected.
				if(ProbeUtils.isSnmpValueVaild(list.get(0).getValueStr())) {
					item.setInNUcastPkts(Double.parseDouble(list.get(0).getValueStr()));	
				} else {
					item.setInNUcastPkts(null);
				}
				
				if(ProbeUtils.isSnmpValueVaild(list.get(1).getValueStr())) {
					item.setInDiscards(Double.parseDouble(list.get(1).getValueStr()));
				} else {
					item.setInDiscards(null);
				}
				
				if(ProbeUtils.isSnmpValueVaild(list.get(2).getValueStr())) {
					item.setInErrors(Double.parseDouble(list.get(2).getValueStr()));
				} else {
					item.setInErrors(null);
				}
				
				if(ProbeUtils.isSnmpValueVaild(list.get(3).getValueStr())) {
					item.setPortInUnknowProtoss(Double.parseDouble(list.get(3).getValueStr()));
				} else {
					item.setPortInUnknowProtoss(null);
				}
				
				if(ProbeUtils.isSnmpValueVaild(list.get(4).getValueStr())) {
					item.setOutNUcastPkts(Double.parseDouble(list.get(4).getValueStr()));
				} else {
					item.setOutNUcastPkts(null);
				}
				
				if(ProbeUtils.isSnmpValueVaild(list.get(5).getValueStr())) {
					item.setOutDiscards(Double.parseDouble(list.get(5).getValueStr()));
				} else {
					item.setOutDiscards(null);
				}
				
				if(ProbeUtils.isSnmpValueVaild(list.get(6).getValueStr())) {
					item.setOutErrors(Double.parseDouble(list.get(6).getValueStr()));
				} else {
					item.setOutErrors(null);
				}
				
				if(ProbeUtils.isSnmpValueVaild(list.get(7).getValueStr())) {
					item.setInUcastPkts(Double.parseDouble(list.get(7).getValueStr()));
				} else {
					item.setInUcastPkts(null);
				}
				
				if(ProbeUtils.isSnmpValueVaild(list.get(8).getValueStr())) {
					item.setOutUcastPkts(Double.parseDouble(list.get(8).getValueStr()));
				} else {
					item.setOutUcastPkts(null);
				}
				
				if(ProbeUtils.isSnmpValueVaild(list.get(9).getValueStr())) {
					item.setInOctets(Double.parseDouble(list.get(9).getValueStr()));
				} else {
					item.setInOctets(null);
				}
				
				if(ProbeUtils.isSnmpValueVaild(list.get(10).getValueStr())) {
					item.setOutOctets(Double.parseDouble(list.get(10).getValueStr()));
				} else {
					item.setOutOctets(null);
				}
			} catch (Exception e) {
				log.error("buildDevicePortsByGetPro() meet Exception: -{}", Utils.getErrorMsg(e));
			}
			// A parse failure logs and leaves earlier fields of this item set and later fields
			// unchanged.
			getList = Lists.newArrayList();
		}
	}
	
	/**
	 * 设置Http或者Https类型的设备。
	 */
	public static void buildDeviceHttpResponse(String devId, String ip, 
			List<MonitorTemplate> monitorTemplates , List<MonitorItem> monitorItems) {
		// 参数校验
		if (Utils.isEmpty(monitorTemplates)) {
			return;
		}
		
		// Returns early unless at least one template uses protocol "HTTP(S)", compared
		// case-insensitively.
		boolean httpSensor = false;
		for (MonitorTemplate monitorTemplate : monitorTemplates) {
			String protocol = monitorTemplate.getProtocol();
			if ("HTTP(S)".equalsIgnoreCase(protocol)) {
				httpSensor = true;
			}
		}
		if (! httpSensor) {
			return;
		}
		
		// Each template is wrapped in its own try block, so one failing URL request only drops
		// that template's MonitorItem.
		for (MonitorTemplate monitorTemplate : monitorTemplates) {
			try {
				// 创建设备HttpResponse监控实体对象。
				MonitorItem monitorItem = new MonitorItem();
				List<MonitorValue> monitorValues = Lists.newArrayList();
				monitorItem.setDeviceId(devId);
				monitorItem.setDeviceIp(ip);
				monitorItem.setMonitorId(monitorTemplate.getMonitorTemId());
				monitorItem.setMonitorCategoryId(monitorTemplate.getMonitorCategoryId());
				monitorItem.setMonitorName(monitorTemplate.getMonitorName());
				monitorItem.setMonitorValues(monitorValues);
				// 设备监控开始执行时间。
				monitorItem.setExecuteTime(ProbeUtils.getExecuteTime(devId, monitorTemplate.getMonitorTemId()));
				monitorItem.setTimestamp(monitorItem.getExecuteTime().getTime());
				// 仅处理HTTP(S)协议的监控器模板。
				String protocol = monitorTemplate.getProtocol();
				// The item is built before this check, but non-HTTP(S) templates are skipped
				// before it is added to the list.
				if (! "HTTP(S)".equalsIgnoreCase(protocol)) {
					continue;
				}
				List<MonitorTemplateUrl> urlList = monitorTemplate.getMonitorItem().getUrlList();
				if (Utils.isEmpty(urlList)) {
					continue;
				}
				for (MonitorTemplateUrl urlEle : urlList) {
					String response = null;
					// The URL is the scheme, device IP, port and path concatenated directly, so
					// the path must start with "/" to form a valid URL.
					int port = urlEle.getPort();
					String path = urlEle.getPath();
					String name = urlEle.getName();
					String subProtool = urlEle.getProtocol();
					String valueType = urlEle.getValueType();
					// A sub-protocol that is neither "Http" nor "Https" leaves response null, and
					// that null is still recorded as the value.
					if ("Http".equalsIgnoreCase(subProtool)) {
						String url = "Http://" + ip + ":" + port + path;
						response = HttpOrHttpsClient.httpGet(url);
					}
					if ("Https".equalsIgnoreCase(subProtool)) {
						String url = "Https://" + ip + ":" + port + path;
						response = HttpOrHttpsClient.httpsGet(url);
					}
					// The URL path is stored in the SNMP OID field, so downstream code can
					// identify the value the same way it identifies SNMP values.
					MonitorValue monitorValue = new MonitorValue();
					monitorValue.setSnmpOid(path);
					monitorValue.setValue(response);
					monitorValue.setName(name);
					monitorValue.setValueCategory(valueType);
					monitorValues.add(monitorValue);
				}
				if (monitorItem != null) {
					monitorItems.add(monitorItem);
				}
			} catch (Exception e) {
				log.error("Device Monitor HttpResponse meet exception. -{}", Utils.getErrorMsg(e));
			}
		}
	}

	/**
	 * 把当前设备监控值存储到设备监控队列中。
	 * @param monitorItems
	 * @param deviceId
	 * @param deviceIp
	 */
	public static void putMonitorItems2Queue(List<MonitorItem> monitorItems, String deviceId, String deviceIp) {
		// 设置监控队列参数，Push至队列中。
		DeviceMonitorsSet deviceMonitorsSet = new DeviceMonitorsSet();
		// The caller's list is handed over directly, so it should not be modified after it is
		// queued.
		deviceMonitorsSet.setMonitorItems(monitorItems);
		deviceMonitorsSet.setDeviceId(deviceId);
		
		// Sets made up only of small categories go to the small queue first. If that queue rejects
		// the set, it falls through to the main queue.
		if (isSmallMonitors(monitorItems)) {
			boolean flag = ProbeQueue.getDevSmallMonitorsQueue().offer(deviceMonitorsSet);
			if (flag) {
				return;
			} else {
				log.error("Put DeviceSmallMonitorsSet to queue failed.{}, {}", deviceIp, Utils.getLineInfo());
			}
		}
		
		// A rejected offer is only logged, so the monitor data for this cycle is lost.
		boolean flag = ProbeQueue.getDeviceMonitorsQueue().offer(deviceMonitorsSet);
		if (! flag) {
			log.error("Put DeviceMonitorsSet to queue failed.{}, {}", deviceIp, Utils.getLineInfo());
		}
	}

	/**
	 * 判断监控是否为小的监控数据
	 * @param monitorItems
	 * @return 全部监控项都属于小监控类别时返回true
	 */
	private static boolean isSmallMonitors(List<MonitorItem> monitorItems) {
		// The category ids are compared by exact string match against getMonitorCategoryId,
		// including case and spaces.
		Set<String> monitorCateIds = new HashSet<String>();
		monitorCateIds.add("TemperatureStatusInfo");
		monitorCateIds.add("FanStatusInfo");
		monitorCateIds.add("CPU Utilization");
		monitorCateIds.add("Memory Utilization");
		monitorCateIds.add("Public");
		monitorCateIds.add("M2M_CellularInfo");
		monitorCateIds.add("M2M_SIMTraffic");
		// An empty or null list counts as not small, so putMonitorItems2Queue sends it to the main
		// queue.
		if (Utils.isEmpty(monitorItems)) {
			return false;
		}

		// A single item outside the set makes the whole set non-small.
		for (MonitorItem monitorItem : monitorItems) {
			String cateId = monitorItem.getMonitorCategoryId();
			if (! monitorCateIds.contains(cateId)) {
				return false;
			}
		}
		return true;
	}
	
}
