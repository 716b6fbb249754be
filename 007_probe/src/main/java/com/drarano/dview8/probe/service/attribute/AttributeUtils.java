/*
 * Collects device attribute values over SNMP. Each enabled attribute template becomes one
 * MonitorItem, whose MonitorValues hold either a single GET result or a walked table column. The
 * caller supplies the SnmpService, the credit and the output list. That list is appended to and
 * also returned, but null comes back instead when there are no templates or the SNMP check fails.
 */
package com.drarano.dview8.probe.service.attribute;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.MonitorValue;
import com.drarano.dview8.common.model.template.AttributeTemplate;
import com.drarano.dview8.common.model.template.BasicAttribute;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.SnmpService;
import com.drarano.dview8.probe.utils.ProbeUtils;
import com.google.common.collect.Lists;

import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AttributeUtils {
	private static final Logger log = LoggerFactory.getLogger(AttributeUtils.class);
	
	/**
	 * Returns attributeItems itself after appending to it. A template whose isOpen is null or
	 * false, or that has no attributes, adds nothing, so the list can come back unchanged.
	 */
	public static List<MonitorItem> buildDeviceAttributes(String devId,String ip,
			SnmpService snmpService, Credit credit,
			List<AttributeTemplate> attributeTemplates, List<MonitorItem> attributeItems){
		if (Utils.isEmpty(attributeTemplates)) {
			return null;
		}
		// A simulated address is replaced by the simulator's real address before any SNMP traffic,
		// so every later check, GET and column walk goes to that address.
		if (ProbeUtils.isSimulatedIp(ip)) {
			ip = ProbeUtils.getSimulatorRealIp(ip);
		}
		if (!ProbeUtils.isSnmpProtocolOpen(snmpService, ip, credit)) {
			log.error("XXX--- Attribute Device -{}-{}' Snmp Protocol is Closed. ---XXX", ip, credit.getPort());
			return null;
		}
		for (AttributeTemplate attributeTemplate : attributeTemplates) {
			if ((attributeTemplate.getIsOpen() != null) && attributeTemplate.getIsOpen()) {
				List<BasicAttribute> basicAttributes = attributeTemplate.getAttributes();
				if (Utils.isEmpty(basicAttributes)) {
					continue;
				}
					// One timestamp is taken per template, before its requests start, so
					// executeTime marks when polling of that template began.
					Date now = new Date();
					MonitorItem monitorItem = new MonitorItem();
					List<MonitorValue> monitorValues = Lists.newArrayList();
					for (BasicAttribute basicAttribute : basicAttributes) {
						MonitorValue monitorValue = new MonitorValue();
						monitorValue.setName(basicAttribute.getId());
						monitorValue.setSnmpOid(basicAttribute.getOid());
						// leaf node (or unspecified): single value via GET
						if ((basicAttribute.getIsLeafNode() == null) || basicAttribute.getIsLeafNode()) {
							SnmpReturn snmpReturn = snmpService.snmpGet(
									ip, basicAttribute.getOid(), credit,
									basicAttribute.getValueType());
							String value = ProbeUtils.getSnmpReturnValue(snmpReturn);
							if (value == null) {
								// The continue skips monitorValues.add, so an attribute with no
								// readable value is dropped rather than stored empty.
								continue;
							}
							monitorValue.setValue(value.trim());
							monitorValue.setValueCategory("SingleValue");
						}
						// non-leaf node: walk the table column
						if ((basicAttribute.getIsLeafNode() != null) && !basicAttribute.getIsLeafNode()) {
							SnmpReturn snmpValue = snmpService.snmpColumn(ip, basicAttribute.getOid(), credit, null);
							boolean isVaild = ProbeUtils.isSnmpValueVaild(snmpValue);
							if (!isVaild) continue;
							List<String> valueList = Lists.newArrayList();
							List<String> valueOidList = Lists.newArrayList();
							// Both lists stay index-aligned: entry i of valueList is the value of
							// the row whose OID is entry i of valueOidList.
							for (VariableBind vb : snmpValue.getResultObject()) {
								valueList.add(vb.getValueStr());
								valueOidList.add(vb.getOid());
							}
							monitorValue.setValueList(valueList);
							monitorValue.setValueOidList(valueOidList);
							monitorValue.setValueCategory("TableValue");
						}
						monitorValues.add(monitorValue);
					}
					monitorItem.setDeviceId(devId);
					monitorItem.setMonitorCategoryId(attributeTemplate.getAttributeCategoryId());
					monitorItem.setMonitorId(attributeTemplate.getId());
					monitorItem.setMonitorValues(monitorValues);
					monitorItem.setExecuteTime(now);
					attributeItems.add(monitorItem);
				}
		}
		return attributeItems;
	}
}
