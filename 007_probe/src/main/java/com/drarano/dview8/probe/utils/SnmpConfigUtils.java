/*
 * Applies a configuration template to one network switch over SNMP. All reads and writes go
 * through the Snmp4jProvider, addressed to the device IP with the held credit: gets, column walks,
 * and single or batched sets. snmpBatchConfig is the entry point. A template with no table items
 * goes out through batchHandleSingle, either as one batch or one set per bind. A template with
 * tables first passes through category- and model-specific handlers, which rewrite the template's
 * items in place and sometimes write to the device directly; handleAllTable then applies each
 * item. Every failure is written into the caller's DeviceConfigResult by recordFailedMsg, which is
 * where table-path errors surface, since that path returns true.
 */
package com.drarano.dview8.probe.utils;

import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.DeviceConfigResult;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.ConfigTemplateUtils;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SnmpConfigUtils {
	private final static Logger log = LoggerFactory.getLogger(SnmpConfigUtils.class);

	/**
	 * A null credit makes snmpBatchConfig fail before any SNMP traffic. batchHandleSingle may set
	 * its retry count to 0, and that change is made on this same object.
	 */
	private Credit credit;
	private ConfigDevice device;
	/**
	 * When non-empty, replaces the value of any item or relational item named downloadFilename or
	 * uploadFilename, and fills the filename bind of the fixed batch in batchHandleSingle.
	 */
	private String fileName;
	private Snmp4jProvider snmp4jProvider;

	/**
	 * No argument is checked here; a null credit is reported later by snmpBatchConfig, while a
	 * null device or provider fails on first use.
	 */
	public SnmpConfigUtils(ConfigDevice device, Credit credit, String fileName, Snmp4jProvider snmp4jProvider) {
		this.device = device;
		this.credit = credit;
		this.fileName = fileName;
		this.snmp4jProvider = snmp4jProvider;
	}

	/**
	 * Returns false only when the credit is missing or the non-table batch fails. The table path
	 * always returns true, and its errors appear only in configResult.
	 */
	public boolean snmpBatchConfig(ConfigurationTemplate configTemplate, DeviceConfigResult configResult) {
		if (credit == null) {
			recordFailedMsg(configResult, "Device credit not found.");
			return false;
		}
		// An empty item list sends nothing and counts as success.
		if (Utils.isEmpty(configTemplate.getConfigItems()))
			return true;

		// Runs before the table check, so both the batch path and the table path see the flipped
		// boot-image values and the cleared read item.
		handleFirmwareUpgradeTemplate(configTemplate);

		//如果没有表格,则批量配置
		if (!templateHasTableItem(configTemplate)) {
			// batchHandleSingle's result is the method's result on this path.
			return batchHandleSingle(configTemplate, configResult);
		}

		//802.1QVLAN的端口列表需要先转换
		handle8021QVLANTemplate(configTemplate);

		//特殊模板处理
		handleGreenTemplate(configTemplate, configResult);
		//特殊模板处理 ,配置项一一对应
		handleStpSettingTemplate(configTemplate, configResult);
		//特殊模板处理 ,配置项组合对应
		handle8021ProtocolVLANTemplate(configTemplate);
		//特殊模板处理 ,配置项组合对应
		handleVoiceVLANTemplate(configTemplate);
		//特殊模板处理 ,配置项与索引对应
		handleLACPTemplate(configTemplate);
		//处理所有的Table
		handleAllTable(configTemplate, configResult);
		// handleAllTable's result is not checked, so a failed table or single item still ends in
		// true here.
		return true;
	}

	/**
	 * Models for which the FirmwareUpgrade category gets the image-flip treatment in
	 * handleFirmwareUpgradeTemplate; the v2_firmware_upgrade category gets it for any model.
	 */
	private static List<String> devModels = Arrays.asList("DXS-1210-12TC", "DXS-1210-12SC", "DXS-1210-10TS",
			"DXS-1210-16TC", "DGS-1210-10P/ME", "DGS-1210-28P/ME", "DGS-1210-52/ME", "DGS-1210-52MP/ME",
			"DES-1210-52/ME", "DGS-1210-10/ME", "DGS-1210-12TS/ME", "DGS-1210-20/ME", "DGS-1210-28/ME",
			"DGS-1210-28MP/ME", "DGS-1210-28X/ME", "DGS-1210-28XS/ME", "DGS-1210-52P/ME", "DGS-1210-52MPP/ME",
			"DMS-1250-10S", "DMS-1250-10SP", "DMS-1250-12TP");
	/**
	 * Item names whose OID is read to learn the device's current image id; only the first matching
	 * item is used.
	 */
	private static List<String> mibName = Arrays.asList("devFwActualBootImageId", "tftpFwTargetdevFwNextBootImageId");
	/**
	 * Item names that receive the flipped image id. tftpFwTargetdevFwNextBootImageId appears in
	 * both lists, so the read item can be given a value again after being cleared.
	 */
	private static List<String> setMibName = Arrays.asList("OperationImageId", "NextBootImageId", "tftpFwTargetConfigID",
			"tftpFwTargetdevFwNextBootImageId", "devFwNextBootImageId");

	/**
	 * Reads the current image id from the device and writes the other id into the template's image
	 * items, so the upgrade targets the image not currently in use. The method returns early,
	 * leaving values as they were, when no read item exists or the device gives no value.
	 */
	private void handleFirmwareUpgradeTemplate(ConfigurationTemplate configTemplate) {
		if (("FirmwareUpgrade".equals(configTemplate.getConfigCategoryId())
				&& devModels.contains(device.getModuleType()))
				|| "v2_firmware_upgrade".equals(configTemplate.getConfigCategoryId())) {
			String oid = "";
			for (ConfigItem configItem : configTemplate.getConfigItems()) {
				if (mibName.contains(configItem.getName())) {
					oid = configItem.getOid();
					// Clearing the value makes handleSingle and batchHandleSingle skip this item,
					// since both ignore items with an empty value.
					configItem.setValue(null);
					break;
				}
			}
			if (Utils.isEmpty(oid)) {
				return;
			}
			SnmpReturn snmpReturn = snmp4jProvider.snmpGet(device.getDeviceIp(), oid, credit, null);
			String value = "";
			if (snmpReturn.getResultObject() != null) {
				for (VariableBind vb : snmpReturn.getResultObject()) {
					// Only the first returned bind is used.
					value = vb.getValueStr();
					break;
				}
			}
			if (Utils.isEmpty(value)) {
				return;
			}
			// Worked case: the device reports "1", so every setMibName item gets "2". Any other
			// reported value, such as "2", gives "1".
			value = "1".equals(value) ? "2" : "1";
			for (ConfigItem configItem : configTemplate.getConfigItems()) {
				if (setMibName.contains(configItem.getName())) {
					configItem.setValue(value);
					if (LogPrint.LogFirmwareUpgrade) {
						log.info("[{}] setValue:{},configItem:{}", configTemplate.getConfigCategoryId(), value,
								Utils.obj2JsonStr(configItem));
					}
				}
			}
			return;
		}
	}

	/**
	 * For the LACP category on the listed models, shifts trunk index values by a fixed offset and
	 * writes Integer32 "4" to eight consecutive rows of the swPortTrunkType column. This runs
	 * before the table is applied.
	 */
	private void handleLACPTemplate(ConfigurationTemplate configTemplate) {
		if ("LACP".equals(configTemplate.getConfigCategoryId())
				&& (device.getModuleType().startsWith("DXS-1210-") || device.getModuleType().equals("DMS-1100-10TS"))) {
			List<String> newValues = Lists.newArrayList();
			String oid = "";
			for (ConfigItem configItem : configTemplate.getConfigItems()) {
				if (!"swPortTrunkEntry".equals(configItem.getName()))
					continue;
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if (relationalOids == null || Utils.isEmpty(relationalOids.getConfigItems()))
					continue;
				for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
					if ("swPortTrunkType".equals(relConfigItem.getName())) {
						// If several swPortTrunkType items exist, the last one's OID is used for
						// the eight sets below.
						oid = relConfigItem.getOid();
					} else if ("swPortTrunkIndex".equals(relConfigItem.getName())
							&& !Utils.isEmpty(relConfigItem.getValues())) {
						List<String> values = relConfigItem.getValues();
						for (String value : values) {
							if (device.getModuleType().equals("DMS-1100-10TS")
									|| device.getModuleType().equals("DXS-1210-10TS")) {
								// Worked case: template index "1" becomes "11" on the two models
								// with a +10 offset, and "13" otherwise. Integer.valueOf throws on
								// a non-numeric value.
								newValues.add(String.valueOf(Integer.valueOf(value) + 10));
							} else {
								newValues.add(String.valueOf(Integer.valueOf(value) + 12));
							}
						}
						// For this model the shifted list is built but not stored, so its index
						// values stay as the template gave them.
						if (!device.getModuleType().equals("DMS-1100-10TS")) {
							relConfigItem.setValues(newValues);
						}
					}
				}
			}
			// Row range matches the offsets above: 13 to 20, or 11 to 18 for the two +10 models.
			// The first shifted index, "1", lands on the start row.
			int begin = 13;
			if (device.getModuleType().equals("DMS-1100-10TS") || device.getModuleType().equals("DXS-1210-10TS")) {
				begin = 11;
			}
			for (int i = begin; i < begin + 8; i++) {
				// Each set's result is ignored. If no swPortTrunkType item was found, oid stays
				// empty and the OIDs become ".13" and so on.
				snmp4jProvider.snmpSet(device.getDeviceIp(), oid + "." + i, "Integer32", "4", credit);
			}
			return;
		}
	}

	/**
	 * Handles voice VLAN for two model families in different ways: one family may drop the VLAN id
	 * and mode items from the template, and the other first zeroes the VLAN id on the device.
	 */
	private void handleVoiceVLANTemplate(ConfigurationTemplate configTemplate) {
		if ("VoiceVLAN".equals(configTemplate.getConfigCategoryId())
				&& (device.getModuleType().contains("DGS-3000-") || device.getModuleType().contains("DGS-1250-"))) {
			if (device.getModuleType().contains("DGS-3000-")) {
				// Collects every item except the VLAN id and voiceVlanMode; this list replaces the
				// template only when the device already has a non-zero VLAN id.
				List<ConfigItem> otherItems = Lists.newArrayList();
				ConfigItem voiceVlanId = null;
				for (ConfigItem configItem : configTemplate.getConfigItems()) {
					if ("voiceVlanId".equals(configItem.getName()) || "dVoiceVlanVlanId".equals(configItem.getName())) {
						voiceVlanId = configItem;
					} else if ("voiceVlanMode".equals(configItem.getName())) {
						continue;
					} else {
						otherItems.add(configItem);
					}
				}
				// Without an id item or value, the template is left unchanged and all items are
				// applied later.
				if (voiceVlanId == null || Utils.isEmpty(voiceVlanId.getValue()))
					return;
				SnmpReturn snmpReturn = snmp4jProvider.snmpGet(device.getDeviceIp(), voiceVlanId.getOid(), credit,
						null);
				if (snmpReturn.getResultObject() != null) {
					for (VariableBind vb : snmpReturn.getResultObject()) {
						// A reported "0" keeps the full template, so the VLAN id and mode are
						// written. Otherwise both are removed and only the remaining items are
						// applied.
						if ("0".equals(vb.getValueStr())) {
							return;
						}
					}
				}
				configTemplate.setConfigItems(otherItems);
			} else if (device.getModuleType().contains("DGS-1250-")) {
				ConfigItem voiceVlanId = null;
				for (ConfigItem configItem : configTemplate.getConfigItems()) {
					if ("voiceVlanId".equals(configItem.getName()) || "dVoiceVlanVlanId".equals(configItem.getName())) {
						voiceVlanId = configItem;
					} else {
						continue;
					}
				}
				// Nothing is written when the template id is missing, empty or already "0".
				if (voiceVlanId == null || Utils.isEmpty(voiceVlanId.getValue())
						|| "0".equals(voiceVlanId.getValue()))
					return;
				// Writes "0" to the VLAN id OID now; the template's own id value is applied
				// afterwards by handleAllTable.
				snmp4jProvider.snmpSet(device.getDeviceIp(), voiceVlanId.getOid(), voiceVlanId.getValueType(), "0",
						credit);
			}
			return;
		}
	}

	/**
	 * For the 802.1V protocol VLAN category on one model family, finds the RowStatus column of
	 * dot1vProtocolPortEntry and writes "6" to every existing row before the template's rows are
	 * created.
	 */
	private void handle8021ProtocolVLANTemplate(ConfigurationTemplate configTemplate) {
		if ("802.1VProtocolVLAN".equals(configTemplate.getConfigCategoryId())
				&& device.getModuleType().contains("DGS-3000-")) {
			RelationalConfigItem rowStatus = null;
			for (ConfigItem configItem : configTemplate.getConfigItems()) {
				if ("dot1vProtocolPortEntry".equals(configItem.getName())) {
					ItemRelationalOids relationalOids = configItem.getRelationalOids();
					if (relationalOids == null)
						continue;
					for (RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
						if (relConfigItem.getOidMethod() != null
								&& relConfigItem.getOidMethod().equalsIgnoreCase("RowStatus")) {
							// The inner break keeps the first RowStatus item within an entry. A
							// later dot1vProtocolPortEntry item would replace it.
							rowStatus = relConfigItem;
							break;
						}
					}
				}
			}
			if (rowStatus == null)
				return;
			// Walks the whole column; each returned bind is written back at its own OID with its
			// own syntax, and each set's result is ignored.
			SnmpReturn snmpReturn = snmp4jProvider.snmpColumn(device.getDeviceIp(), rowStatus.getOid(), credit, null);
			if (snmpReturn.getResultObject() != null) {
				for (VariableBind vb : snmpReturn.getResultObject()) {
					snmp4jProvider.snmpSet(device.getDeviceIp(), vb.getOid(), vb.getSyntax(), "6", credit);
				}
			}
			return;
		}
	}

	/**
	 * Adjusts the STP settings template in up to three ways: port costs of "0" are replaced on two
	 * model families; on one model the global STP state item is dropped if the device already has
	 * that value; and the hold count, forward delay and max age items are reordered when the
	 * device's current max age allows it.
	 */
	private void handleStpSettingTemplate(ConfigurationTemplate configTemplate, DeviceConfigResult configResult) {
		if (!"STPSettings".equals(configTemplate.getConfigCategoryId()))
			return;
		if (device.getModuleType().startsWith("DGS-3130-") || device.getModuleType().startsWith("DGS-1250-")) {
			for (ConfigItem configItem : configTemplate.getConfigItems()) {
				if ("dStpPortEntry".equals(configItem.getName()) && configItem.getRelationalOids() != null) {
					for (RelationalConfigItem relItem : configItem.getRelationalOids().getConfigItems()) {
						// Worked case: port costs "0" and "20000" become "200000000" and "20000"
						// on the first family, or "65535" and "20000" on the second. Non-zero
						// values pass through.
						if ("dStpPortCost".equals(relItem.getName()) && !Utils.isEmpty(relItem.getValues())) {
							List<String> values = Lists.newArrayList();
							for (String value : relItem.getValues()) {
								if ("0".equals(value)) {
									if (device.getModuleType().startsWith("DGS-3130-")) {
										values.add("200000000");
									} else {
										values.add("65535");
									}
								} else {
									values.add(value);
								}
							}
							relItem.setValues(values);
						}
					}
				}
			}
		}
		// Only this exact model compares the global STP state item with the device.
		if ("DXS-1100-10TS".equals(device.getModuleType())) {
			ConfigItem stpConfigItem = null;
			List<ConfigItem> otherItems = Lists.newArrayList();
			for (ConfigItem configItem : configTemplate.getConfigItems()) {
				if ("dStpExtStpGblStateEnabled".equals(configItem.getName())) {
					stpConfigItem = configItem;
				} else {
					otherItems.add(configItem);
				}
			}
			if (stpConfigItem == null || Utils.isEmpty(stpConfigItem.getValue()))
				return;
			SnmpReturn snmpReturn = snmp4jProvider.snmpGet(device.getDeviceIp(), stpConfigItem.getOid(), credit, null);
			String value = ProbeUtils.getSnmpReturnValue(snmpReturn);
			// When the device already has the requested state, the template keeps only the other
			// items and the timer reordering below is skipped.
			if (!Utils.isEmpty(value) && value.equals(stpConfigItem.getValue())) {
				configTemplate.setConfigItems(otherItems);
				return;
			}
		}
		// The three timer items are recognised by these fixed OIDs or by item name.
		String upOid = "1.3.111.2.802.1.1.3.1.1.1.17.1";
		String forOid = "1.3.111.2.802.1.1.3.1.1.1.15.1";
		String maxOid = "1.3.111.2.802.1.1.3.1.1.1.13.1";
		ConfigItem upConfigItem = null;
		ConfigItem forConfigItem = null;
		ConfigItem maxConfigItem = null;
		List<ConfigItem> otherItems = Lists.newArrayList();
		String maxAgeOid = "";
		for (ConfigItem configItem : configTemplate.getConfigItems()) {
			// Relational (table) items are always kept, in their original order.
			if (configItem.getRelationalOids() != null) {
				otherItems.add(configItem);
				continue;
			}
			// Non-relational items with an empty value are dropped from otherItems, so they are
			// absent if the template is replaced below.
			if (Utils.isEmpty(configItem.getValue()))
				continue;
			if (upOid.equals(configItem.getOid()) || "dStpRstpTxHoldCount".equals(configItem.getName())) {
				upConfigItem = configItem;
			} else if (forOid.equals(configItem.getOid()) || "dStpBridgeForwardDelay".equals(configItem.getName())) {
				forConfigItem = configItem;
			} else if (maxOid.equals(configItem.getOid()) || "dStpBridgeMaxAge".equals(configItem.getName())) {
				maxConfigItem = configItem;
				maxAgeOid = configItem.getOid();
			} else {
				otherItems.add(configItem);
			}
		}
		// All three timer items must carry values; otherwise the template keeps its original
		// order.
		if (upConfigItem != null && forConfigItem != null && maxConfigItem != null) {
		} else
			return;
		// The current max age is read from the max-age item's OID.
		SnmpReturn snmpReturn = snmp4jProvider.snmpGet(device.getDeviceIp(), maxAgeOid, credit, null);
		String value = ProbeUtils.getSnmpReturnValue(snmpReturn);
		if (!Utils.isEmpty(value)) {
			// Worked case: device max age 2000 gives 20, forward delay "1500" gives 15, and hold
			// count "3" stays 3. Since 20 > 18, the items are reordered. Integer.valueOf throws on
			// non-numeric input.
			int getMaxAge = Integer.valueOf(value) / 100;
			int forwardTime = Integer.valueOf(forConfigItem.getValue()) / 100;
			int holdCount = Integer.valueOf(upConfigItem.getValue());
			if (getMaxAge > forwardTime + holdCount) {
				otherItems.add(upConfigItem);
				otherItems.add(maxConfigItem);
				otherItems.add(forConfigItem);
				// The reordered template applies the hold count, then max age, then forward delay,
				// after all other items. When the test fails, the original order is kept.
				configTemplate.setConfigItems(otherItems);
			}
		}
		return;
	}

	/**
	 * For the Green category on one model, sends every non-table item that has an OID and value in
	 * a single batch set, then leaves only the relational items in the template.
	 */
	private void handleGreenTemplate(ConfigurationTemplate configTemplate, DeviceConfigResult configResult) {
		if ("Green".equals(configTemplate.getConfigCategoryId()) && "DIS-200G-12PS/PSW".equals(device.getModuleType())) {
			List<ConfigItem> otherItems = Lists.newArrayList();
			List<VariableBind> mapValue = new ArrayList<VariableBind>();
			for (ConfigItem configItem : configTemplate.getConfigItems()) {
				if (configItem.getRelationalOids() != null) {
					otherItems.add(configItem);
					continue;
				}
				String oid = configItem.getOid();
				String value = configItem.getValue();
				if (Utils.isEmpty(oid) || Utils.isEmpty(value))
					continue;
				VariableBind vb = new VariableBind();
				vb.setOid(oid);
				vb.setSyntax(configItem.getValueType());
				vb.setValueStr(value);
				mapValue.add(vb);
			}
			// With nothing to send, the template is not changed.
			if (Utils.isEmpty(mapValue))
				return;
			configTemplate.setConfigItems(otherItems);
			SnmpReturn snmpReturn = snmp4jProvider.snmpBatchSet(device.getDeviceIp(), mapValue, credit);
			// A failure is recorded but does not stop the rest of snmpBatchConfig.
			if (snmpReturn.getResultObject() == null) {
				log.error("configItem[Green]:" + snmpReturn.getMessage());
				this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
			}
			return;
		}
	}

	/**
	 * Picks the text to record for a failed set: the message itself when it is "No access" or the
	 * result PDU lacks "RESPONSE", otherwise the PDU, which recordFailedMsg then parses.
	 */
	private String transformReturnMesage(SnmpReturn snmpReturn) {
		if ("No access".equals(snmpReturn.getMessage()))
			return snmpReturn.getMessage();
		String resultPdu = snmpReturn.getResultPdu();
		if (Utils.isEmpty(resultPdu) || !resultPdu.contains("RESPONSE")) {
			return snmpReturn.getMessage();
		}
		return resultPdu;
	}

	/**
	 * For 802.1Q VLAN on the listed models, converts the egress, forbidden and untagged port-list
	 * values with Utils.convertPortList so they can be sent as NormalHex. One model instead gets
	 * its untagged ports merged into the egress list. The caller ignores the return value.
	 */
	private boolean handle8021QVLANTemplate(ConfigurationTemplate configTemplate) {
		if ("802.1QVLAN".equals(configTemplate.getConfigCategoryId())
				&& ("DGS-3630-52PC".equals(device.getModuleType()) || "DXS-3400-24SC".equals(device.getModuleType())
						|| device.getModuleType().contains("DGS-1520-")
						|| device.getModuleType().contains("DGS-3000-") || "DGS-1210-24P".equals(device.getModuleType()))) {
			if ("DGS-1210-24P".equals(device.getModuleType())) {
				this.fillTagPortList(configTemplate);
				return true;
			}
			List<String> staticPorts = Lists.newArrayList();
			List<String> forbiddenPorts = Lists.newArrayList();
			List<String> unTaggePorts = Lists.newArrayList();
			for (ConfigItem configItem : configTemplate.getConfigItems()) {
				if (configItem.getRelationalOids() == null)
					continue;
				List<RelationalConfigItem> items = configItem.getRelationalOids().getConfigItems();
				for (RelationalConfigItem item : items) {
					if (Utils.isEmpty(item.getValues()))
						continue;
					// If several items share a name, the last non-empty one supplies the list that
					// is converted.
					if ("dot1qVlanStaticEgressPorts".equals(item.getName())) {
						item.setValueType("NormalHex");
						staticPorts = item.getValues();
					} else if ("dot1qVlanForbiddenEgressPorts".equals(item.getName())) {
						item.setValueType("NormalHex");
						forbiddenPorts = item.getValues();
					} else if ("dot1qVlanStaticUntaggedPorts".equals(item.getName())) {
						item.setValueType("NormalHex");
						unTaggePorts = item.getValues();
					}
				}
			}
			// False when none of the three lists has values; the template is left as it was.
			if (Utils.isEmpty(staticPorts) && Utils.isEmpty(forbiddenPorts) && Utils.isEmpty(unTaggePorts))
				return false;
			List<String> newStaticPorts = Lists.newArrayList();
			List<String> newForbiddenPorts = Lists.newArrayList();
			List<String> newUnTaggePorts = Lists.newArrayList();
			String oid = "1.3.6.1.2.1.17.7.1.4.3.1";
			// Per-model bits value passed to Utils.convertPortList: 576 unless one of the checks
			// below matches.
			int bits = 576;
			if ("DXS-3400-24SC".equals(device.getModuleType())) {
				bits = 256;
			} else if (device.getModuleType().contains("DGS-1520-")) {
				bits = 512;
			} else if (device.getModuleType().contains("DGS-3000-")) {
				bits = 64;
			}
			if (!Utils.isEmpty(staticPorts)) {
				for (String port : staticPorts) {
					// Each row's value is converted separately, so the converted list keeps the
					// same row order and size as the source.
					newStaticPorts.add(Utils.convertPortList(port, oid, bits));
				}
			}
			if (!Utils.isEmpty(forbiddenPorts)) {
				for (String port : forbiddenPorts) {
					newForbiddenPorts.add(Utils.convertPortList(port, oid, bits));
				}
			}
			if (!Utils.isEmpty(unTaggePorts)) {
				for (String port : unTaggePorts) {
					newUnTaggePorts.add(Utils.convertPortList(port, oid, bits));
				}
			}
			// Repeats the first pass's matching, so only items that had values get the converted
			// lists.
			for (ConfigItem configItem : configTemplate.getConfigItems()) {
				if (configItem.getRelationalOids() == null)
					continue;
				List<RelationalConfigItem> items = configItem.getRelationalOids().getConfigItems();
				for (RelationalConfigItem item : items) {
					if (Utils.isEmpty(item.getValues()))
						continue;
					if ("dot1qVlanStaticEgressPorts".equals(item.getName())) {
						item.setValues(newStaticPorts);
					} else if ("dot1qVlanForbiddenEgressPorts".equals(item.getName())) {
						item.setValues(newForbiddenPorts);
					} else if ("dot1qVlanStaticUntaggedPorts".equals(item.getName())) {
						item.setValues(newUnTaggePorts);
					}
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 获取tag的端口
	 * @param configTemplate
	 */
	private void fillTagPortList(ConfigurationTemplate configTemplate) {
		// Builds per-row egress lists that include the untagged ports, since untagged ports here
		// must also appear in dot1qVlanEgressPorts. staticPorts.get(i) is called for each untagged
		// row, so the egress list needs at least as many rows.
		List<String> staticPorts = null;
		List<String> unTaggePorts = null;
		for (ConfigItem configItem : configTemplate.getConfigItems()) {
			if (configItem.getRelationalOids() == null)
				continue;
			List<RelationalConfigItem> items = configItem.getRelationalOids().getConfigItems();
			for (RelationalConfigItem item : items) {
				if (Utils.isEmpty(item.getValues()))
					continue;
				if ("dot1qVlanEgressPorts".equals(item.getName())) {
					staticPorts = item.getValues();
				} else if ("dot1qVlanUntaggedPorts".equals(item.getName())) {
					unTaggePorts = item.getValues();
				}
			}
		}
		// No untagged values means the egress lists are left as they were.
		if (Utils.isEmpty(unTaggePorts))
			return;
		List<String> newTagPorts = Lists.newArrayList();
		for (int i = 0; i < unTaggePorts.size(); i++) {
			String portList = unTaggePorts.get(i);
			// An empty untagged row keeps the egress row unchanged, and an empty egress row takes
			// the untagged list.
			if (Utils.isEmpty(portList)) {
				newTagPorts.add(staticPorts.get(i));
			} else {
				Set<String> ports = Sets.newHashSet(portList.split(","));
				String tagList = staticPorts.get(i);
				if (Utils.isEmpty(tagList)) {
					newTagPorts.add(portList);
				} else {
					// Worked case: egress "1,2" and untagged "2,3" give the set {1,2,3}, joined
					// with commas. Element order follows HashSet iteration rather than input
					// order.
					Set<String> tagPorts = Sets.newHashSet(tagList.split(","));
					tagPorts.addAll(ports);
					List<String> tagPortlists = Lists.newArrayList(tagPorts);
					StringBuilder sb = new StringBuilder();
					for (int j = 0; j < tagPortlists.size(); j++) {
						sb.append(tagPortlists.get(j));
						if (j != tagPortlists.size() - 1) {
							sb.append(",");
						}
					}
					newTagPorts.add(sb.toString());
				}
			}
		}
		// Only the first egress item per config item is replaced, because of the break.
		for (ConfigItem configItem : configTemplate.getConfigItems()) {
			if (configItem.getRelationalOids() == null)
				continue;
			List<RelationalConfigItem> items = configItem.getRelationalOids().getConfigItems();
			for (RelationalConfigItem item : items) {
				if (Utils.isEmpty(item.getValues()))
					continue;
				if ("dot1qVlanEgressPorts".equals(item.getName())) {
					item.setValues(newTagPorts);
					break;
				}
			}
		}
		return;
	}

	/**
	 * Applies the template in item order. Plain table items go through handleTable and non-table
	 * items through handleSingle, stopping at the first false. CreateTable1 and CreateTable2 items
	 * are held back and handled together at the end, CreateTable2 first. The returned value is
	 * that of the last step run.
	 */
	private boolean handleAllTable(ConfigurationTemplate configTemplate, DeviceConfigResult configResult) {
		List<ConfigItem> table2Items = Lists.newArrayList();
		List<ConfigItem> table1Items = Lists.newArrayList();
		boolean success = true;
		for (ConfigItem configItem : configTemplate.getConfigItems()) {
			// An item counts as a table only by componentType "table", whatever its relational
			// OIDs.
			if ("table".equalsIgnoreCase(configItem.getComponentType())) {
				if ("CreateTable2".equalsIgnoreCase(configItem.getValueType())) {
					//先一次性处理table2
					table2Items.add(configItem);
					continue;
				}
				if ("CreateTable1".equalsIgnoreCase(configItem.getValueType())) {
					//先一次性处理table1
					table1Items.add(configItem);
					continue;
				}
				// handleTable always returns true, so in practice only handleSingle can stop the
				// loop.
				success = handleTable(configItem, configResult);
			} else {
				success = handleSingle(configItem, configResult);
			}
			if (!success)
				return false;
		}
		if (Utils.isEmpty(table2Items) && Utils.isEmpty(table1Items))
			return success;
		if (!Utils.isEmpty(table2Items)) {
			success = handleCreateTable2(table2Items, configResult);
		}
		if (!Utils.isEmpty(table1Items)) {
			// When both groups exist, the CreateTable2 result is overwritten by the CreateTable1
			// result.
			success = handleCreateTable1(table1Items, configResult);
		}
		return success;
	}

	/**
	 * Reads existing MAC entries and deletes them all in one batch. Each template row is then set
	 * with its columns, followed by one add-status bind.
	 */
	private boolean handleCreateTable1(List<ConfigItem> table1Items, DeviceConfigResult configResult) {
		RelationalConfigItem readRelateStatus = null;
		RelationalConfigItem writeDeleteStatus = null;
		RelationalConfigItem writeAddStatus = null;
		ConfigItem writeConfigItem = null;
		// Scans all CreateTable1 items. A relate column is kept only from
		// dot11MacAccessControlListEntry, and the last delete and add columns found win, together
		// with the item that holds them.
		for (ConfigItem configItem : table1Items) {
			ConfigTemplateUtils.fillConfigItemTableValues(configItem);
			if (configItem.getRelationalOids() == null || Utils.isEmpty(configItem.getRelationalOids().getConfigItems()))
				continue;
			List<RelationalConfigItem> items = configItem.getRelationalOids().getConfigItems();
			for (RelationalConfigItem relConfigItem : items) {
				if ("relate".equals(relConfigItem.getOidMethod())) {
					if ("dot11MacAccessControlListEntry".equalsIgnoreCase(configItem.getName())) {
						readRelateStatus = relConfigItem;
					}
					continue;
				}
				if ("delete".equals(relConfigItem.getOidMethod())) {
					writeDeleteStatus = relConfigItem;
					writeConfigItem = configItem;
					continue;
				}
				if ("add".equals(relConfigItem.getOidMethod())) {
					writeAddStatus = relConfigItem;
					writeConfigItem = configItem;
					continue;
				}
			}
		}
		String ip = device.getDeviceIp();
		Map<String, String> values = Maps.newHashMap();
		if (readRelateStatus != null) {
			// Reads the existing entries through the relate column; each bind's value is later
			// written to the delete column at the same row.
			SnmpReturn snmpReturn = snmp4jProvider.snmpColumn(ip, readRelateStatus.getOid(), credit, null);
			if (snmpReturn.getResultObject() != null) {
				for (VariableBind vb : snmpReturn.getResultObject()) {
					// Entries holding the literal value in this check are skipped and not deleted.
					if ("00:00:00:00:00:00".equals(vb.getValueStr())) {
						continue;
					}
					// Worked case: column "1.2.3" and bind "1.2.3.7.1" give ".7.1", and dropping
					// the last two characters leaves ".7" as the row suffix.
					String oid = vb.getOid().substring(readRelateStatus.getOid().length());
					oid = oid.substring(0, oid.length() - 2);
					values.put(oid, vb.getValueStr());
				}
			}
		}
		//先删除
		if (!Utils.isEmpty(values)) {
			Set<String> oids = values.keySet();
			List<VariableBind> mapValue = new ArrayList<VariableBind>();
			for (String oid : oids) {
				VariableBind vb = new VariableBind();
				// Delete binds reuse the values read from the device, addressed by the delete
				// column plus the row suffix. Without a delete column, this line throws.
				vb.setOid(writeDeleteStatus.getOid() + oid);
				vb.setValueStr(values.get(oid));
				vb.setSyntax(writeDeleteStatus.getValueType());
				mapValue.add(vb);
			}
			// All deletes go in one batch, and the result is ignored.
			snmp4jProvider.snmpBatchSet(ip, mapValue, credit);
		}
		if (writeConfigItem == null)
			return true;
		List<RelationalConfigItem> relconfigItems = writeConfigItem.getRelationalOids().getConfigItems();
		// The row count comes from the first relational item, which must have a non-null value
		// list.
		Integer setCount = relconfigItems.get(0).getValues().size();
		for (Integer i = 0; i < setCount; i++) {
			List<VariableBind> mapValue = new ArrayList<VariableBind>();
			// Each row is written as its columns plus the add bind in one batch. The first failing
			// row records its error and stops the rest.
			String suffix = generateSuffix(relconfigItems, i);
			for (RelationalConfigItem item : relconfigItems) {
				if (!checkVaildConfigItem(item, i))
					continue;
				VariableBind vb = new VariableBind();
				vb.setOid(item.getOid() + suffix);
				vb.setValueStr(item.getValues().get(i));
				vb.setSyntax(item.getValueType());
				mapValue.add(vb);
			}
			//再增加
			VariableBind vb2 = new VariableBind();
			// The add-status bind is appended once, after the writable columns of the row.
			vb2.setOid(writeAddStatus.getOid() + suffix);
			vb2.setValueStr(writeAddStatus.getValues().get(i));
			vb2.setSyntax(writeAddStatus.getValueType());
			mapValue.add(vb2);
			SnmpReturn snmpReturn = snmp4jProvider.snmpBatchSet(ip, mapValue, credit);
			if (snmpReturn.getResultObject() == null) {
				log.error("configItem[" + writeConfigItem.getName() + "]:" + snmpReturn.getMessage());
				this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
				return false;
			}
		}
		return true;
	}

	/**
	 * Clears and rebuilds the schedule list. Each value read from the dot11ScheduleListEntry
	 * relate column is removed with a relate-plus-"del" action pair, then each template row is
	 * added with its columns, relate value and "add" action.
	 */
	private boolean handleCreateTable2(List<ConfigItem> table2Items, DeviceConfigResult configResult) {
		RelationalConfigItem readRelateStatus = null;
		RelationalConfigItem writeRelateStatus = null;
		RelationalConfigItem writeActionStatus = null;
		ConfigItem writeConfigItem = null;
		for (ConfigItem configItem : table2Items) {
			ConfigTemplateUtils.fillConfigItemTableValues(configItem);
			if (configItem.getRelationalOids() == null || Utils.isEmpty(configItem.getRelationalOids().getConfigItems()))
				continue;
			List<RelationalConfigItem> items = configItem.getRelationalOids().getConfigItems();
			for (RelationalConfigItem relConfigItem : items) {
				if ("relate".equals(relConfigItem.getOidMethod())) {
					// A relate column on any other item is the write-side relate column used in
					// both the delete and add batches.
					if ("dot11ScheduleListEntry".equalsIgnoreCase(configItem.getName())) {
						readRelateStatus = relConfigItem;
					} else
						writeRelateStatus = relConfigItem;
					continue;
				}
				if ("action".equals(relConfigItem.getOidMethod())) {
					writeActionStatus = relConfigItem;
					writeConfigItem = configItem;
					continue;
				}
			}
		}
		String ip = device.getDeviceIp();
		List<String> values = Lists.newArrayList();
		if (readRelateStatus != null) {
			// Every bind value of the read column becomes a value to delete, in walk order.
			SnmpReturn snmpReturn = snmp4jProvider.snmpColumn(ip, readRelateStatus.getOid(), credit, null);
			if (snmpReturn.getResultObject() != null) {
				for (VariableBind vb : snmpReturn.getResultObject()) {
					values.add(vb.getValueStr());
				}
			}
		}
		//先删除
		for (String value : values) {
			// One batch per existing value, each holding the relate value and the action "del", or
			// "0" when the enum has no del entry. Results are ignored.
			List<VariableBind> mapValue = new ArrayList<VariableBind>();
			VariableBind vb = new VariableBind();
			vb.setOid(writeRelateStatus.getOid());
			vb.setValueStr(value);
			vb.setSyntax(writeRelateStatus.getValueType());
			mapValue.add(vb);
			VariableBind vb2 = new VariableBind();
			vb2.setOid(writeActionStatus.getOid());
			vb2.setValueStr(this.getEnumValue(writeActionStatus, "del", "0"));
			vb2.setSyntax(writeActionStatus.getValueType());
			mapValue.add(vb2);
			snmp4jProvider.snmpBatchSet(ip, mapValue, credit);
		}
		if (writeConfigItem == null)
			return true;
		List<RelationalConfigItem> relconfigItems = writeConfigItem.getRelationalOids().getConfigItems();
		// Row count comes from the first relational item of the item holding the action column.
		Integer setCount = relconfigItems.get(0).getValues().size();
		for (Integer i = 0; i < setCount; i++) {
			List<VariableBind> mapValue = new ArrayList<VariableBind>();
			String suffix = generateSuffix(relconfigItems, i);
			for (RelationalConfigItem item : relconfigItems) {
				if (!checkVaildConfigItem(item, i))
					continue;
				VariableBind vb = new VariableBind();
				vb.setOid(item.getOid() + suffix);
				vb.setValueStr(item.getValues().get(i));
				vb.setSyntax(item.getValueType());
				mapValue.add(vb);
			}
			// Unlike the column binds, the relate and action binds carry no row suffix; the row is
			// picked by the relate value.
			VariableBind vb = new VariableBind();
			vb.setOid(writeRelateStatus.getOid());
			vb.setValueStr(writeRelateStatus.getValues().get(i));
			vb.setSyntax(writeRelateStatus.getValueType());
			mapValue.add(vb);
			//再增加
			VariableBind vb2 = new VariableBind();
			vb2.setOid(writeActionStatus.getOid());
			// Uses the action enum's "add" value, or "1" by default.
			vb2.setValueStr(this.getEnumValue(writeActionStatus, "add", "1"));
			vb2.setSyntax(writeActionStatus.getValueType());
			mapValue.add(vb2);
			SnmpReturn snmpReturn = snmp4jProvider.snmpBatchSet(ip, mapValue, credit);
			if (snmpReturn.getResultObject() == null) {
				log.error("configItem[" + writeConfigItem.getName() + "]:" + snmpReturn.getMessage());
				this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
				return false;
			}
		}
		return true;
	}

	private boolean templateHasTableItem(ConfigurationTemplate configTemplate) {
		boolean result = false;
		for (ConfigItem configItem : configTemplate.getConfigItems()) {
			if ((!Utils.isEmpty(configItem.getComponentType()) && configItem.getComponentType().equalsIgnoreCase(
					"table"))
					|| (configItem.getRelationalOids() != null && !Utils.isEmpty(configItem.getRelationalOids()
							.getConfigItems()))) {
				return true;
			}
		}
		return result;
	}

	/**
	 * Writes one table item row by row, with per-valueType steps for clearing old rows and
	 * creating new ones. Errors are recorded in configResult and stop the remaining rows of this
	 * item; the return value is true in every case.
	 */
	private boolean handleTable(ConfigItem configItem, DeviceConfigResult configResult) {
		//填补数据
		ConfigTemplateUtils.fillConfigItemTableValues(configItem);
		String ip = device.getDeviceIp();
		SnmpReturn snmpReturn = null;
		List<RelationalConfigItem> items = configItem.getRelationalOids().getConfigItems();

		// Number of rows to write, taken from the first relational item with a non-empty value
		// list; 0 means no rows are written.
		Integer setCount = getRelConfigItemValues(items);

		RelationalConfigItem rowStatus = null;
		switch (configItem.getValueType()) {
			case "EditTable":
				for (RelationalConfigItem item : items) {
					if (item.getOidMethod() != null && item.getOidMethod().equalsIgnoreCase("RowStatus")) {
						rowStatus = item;
						break;
					}
				}
				// matched is true only for trustedHostEntry when a row for the device's own IP
				// already exists; cleanTable then left that row in place.
				boolean matched = false;
				if (rowStatus != null) {
					snmpReturn = snmp4jProvider.snmpColumn(ip, rowStatus.getOid(), credit, null);
					if (snmpReturn.getResultObject() != null) {
						matched = cleanTable(ip, snmpReturn.getResultObject(), configItem, snmp4jProvider,
								rowStatus.getOid());
					}
				}
				String trustedOid = "";
				if (rowStatus != null) {
					// OID of the device's own trusted-host row: the RowStatus OID + ".1.4." +
					// device IP + ".4.255.255.255.0". It is pre-seeded below so that row is not
					// created again while it still exists.
					trustedOid = rowStatus.getOid() + ".1.4." + ip + ".4.255.255.255.0";
				}
				Set<String> trustedLocalIps = Sets.newHashSet();
				if (matched) {
					trustedLocalIps.add(trustedOid);
				}

				// Each row is one batch: the writable columns with the row suffix, plus a
				// RowStatus bind using the enum's CreateAndGo value or "4".
				for (Integer i = 0; i < setCount; i++) {
					List<VariableBind> mapValue = new ArrayList<VariableBind>();
					String suffix = generateSuffix(items, i);
					//没有索引的DAS条目跳过
					if ("dasGroupSrcIfEntry".equals(configItem.getName()) && Utils.isEmpty(suffix)) {
						continue;
					}
					//trusted host的去重
					if ("trustedHostEntry".equals(configItem.getName())
							&& trustedLocalIps.contains(rowStatus.getOid() + suffix)) {
						continue;
					} else if ("trustedHostEntry".equals(configItem.getName())) {
						// Recording the row's RowStatus OID also skips later template rows with
						// the same index values.
						trustedLocalIps.add(rowStatus.getOid() + suffix);
					}

					for (RelationalConfigItem item : items) {
						if (!Utils.isEmpty(item.getName())
								&& ("downloadFilename".equals(item.getName()) || "uploadFilename".equals(item.getName()))
								&& !Utils.isEmpty(fileName)) {
							// The filename override replaces the whole list with one element, so
							// only row 0 has a value for this column.
							item.setValues(Lists.newArrayList(fileName));
						}
						// Index, method, read-only and empty-valued columns are left out of the
						// batch.
						if (!checkVaildConfigItem(item, i))
							continue;
						VariableBind vb = new VariableBind();
						vb.setOid(item.getOid() + suffix);
						vb.setValueStr(item.getValues().get(i));
						vb.setSyntax(item.getValueType());
						mapValue.add(vb);
					}
					if (rowStatus != null) {
						VariableBind vb = new VariableBind();
						vb.setOid(rowStatus.getOid() + suffix);
						vb.setValueStr(getEnumValue(rowStatus, "CreateAndGo", "4"));
						vb.setSyntax(rowStatus.getValueType());
						//按表和设备型号决定RowStatus放在最后还是最前
						if (!"1.3.6.1.4.1.171.14.13.1.1.2.1".equals(configItem.getOid())
								&& !"1.3.6.1.4.1.171.11.153.1000.21.2.1.1".equals(configItem.getOid())
								&& !"1.3.6.1.4.1.171.11.165.1000.13.1.1.2.1".equals(configItem.getOid())
								&& ("1.3.6.1.4.1.171.11.165.1000.133.1.3.2.1".equals(configItem.getOid())
								|| "1.3.6.1.4.1.171.11.165.1000.150.1.2.1.1.1.1".equals(configItem.getOid())
								|| "1.3.6.1.4.1.171.11.165.1000.150.1.2.1.3.2.1".equals(configItem.getOid())
								|| "1.3.6.1.4.1.171.11.165.1000.74.1.1.4.1".equals(configItem.getOid())
								|| "DGS-3630-52PC".equals(device.getModuleType())
								|| device.getModuleType().startsWith("DGS-3630-")
								|| "DES-3200-28".equals(device.getModuleType())
								|| "DXS-3600-32S".equals(device.getModuleType())
								|| "DES-3052P".equals(device.getModuleType())
								|| device.getModuleType().startsWith("DGS-1510-")
								|| "DGS-3000-28LP".equals(device.getModuleType())
								|| device.getModuleType().startsWith("DGS-3000-")
								|| "DXS-3400-24SC".equals(device.getModuleType())
								|| device.getModuleType().startsWith("DXS-3400-")
								|| "DGS-1100-24PV2".equals(device.getModuleType())
								|| "DXS-1100-16TC".equals(device.getModuleType())
								|| device.getModuleType().startsWith("DXS-1100-")
								|| "DGS-3000-52X".equals(device.getModuleType())
								|| device.getModuleType().startsWith("DGS-1250-")
								|| "DGS-1520-28".equals(device.getModuleType())
								|| "DGS-1520-52MP".equals(device.getModuleType()))
								|| device.getModuleType().startsWith("DXS-1520-")
								|| device.getModuleType().startsWith("DIS-200G-")
								|| "DIS-200G-12PS/PSW".equals(device.getModuleType())) {
							// Appended last when the table OID is none of the three excluded ones
							// and it or the model is in the parenthesised list, or when the model
							// passes one of the three checks after that group, which apply
							// whatever the table OID. Otherwise the RowStatus bind is inserted
							// first.
							mapValue.add(vb);
						} else
							mapValue.add(0, vb);
					}
					if (!Utils.isEmpty(mapValue)) {
						// For these table OIDs each bind goes in its own set, and only the last
						// set's result is checked below.
						if ("1.3.6.1.4.1.171.10.76.36.2.8.1.3.1".equals(configItem.getOid())
								|| "1.3.6.1.4.1.171.11.153.1000.1".equals(configItem.getOid())
								|| "1.3.6.1.4.1.171.11.155.1000.8.1.6.1".equals(configItem.getOid())
								|| "1.3.6.1.4.1.171.11.155.1000.74.1.2.1.1".equals(configItem.getOid())
								|| "1.3.6.1.4.1.171.11.153.1000.21.2.1.1".equals(configItem.getOid())
								|| "1.3.6.1.4.1.171.10.139.1.1.4.5.2.1.1".equals(configItem.getOid())) {
							for (VariableBind vb : mapValue) {
								snmpReturn = snmp4jProvider.snmpBatchSet(ip, Lists.newArrayList(vb), credit);
							}
						} else {
							snmpReturn = snmp4jProvider.snmpBatchSet(ip, mapValue, credit);
						}
						if (snmpReturn.getResultObject() == null) {
							String errorMsg = "configItem[" + configItem.getName() + "]:" + snmpReturn.getMessage();
							log.error(errorMsg);
							this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
							break;
						} else {
							//专门处理LACP
							snmpReturn = setLacpPortTrunkState(rowStatus, configItem, ip, snmp4jProvider, snmpReturn, i,
									suffix);
							if (snmpReturn.getResultObject() == null) {
								String errorMsg = "configItem[" + configItem.getName() + "]:"
										+ snmpReturn.getMessage();
								log.error(errorMsg);
								this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
								break;
							}
						}
					}
				}
				break;
			// Existing rows are disabled through an action column and rows are then enabled with
			// their new values. The first non-action column whose access is not "N" is walked to
			// find existing rows.
			case "EditTable1":
				RelationalConfigItem action = null;
				RelationalConfigItem read = null;
				for (RelationalConfigItem item : items) {
					if (item.getOidMethod() != null && item.getOidMethod().equalsIgnoreCase("action")) {
						action = item;
						continue;
					}
					if (read == null && !"N".equalsIgnoreCase(item.getAccess())) {
						read = item;
					}
				}
				// Without both an action column and a readable column, this item writes nothing.
				if (action == null || read == null) {
					break;
				}
				//disable table
				snmpReturn = snmp4jProvider.snmpColumn(ip, read.getOid(), credit, null);
				if (snmpReturn.getResultObject() != null) {
					String setValue = getEnumValue(action, "Disable", "2");
					for (VariableBind vb : snmpReturn.getResultObject()) {
						// The action column of each existing row is set to Disable.
						snmp4jProvider.snmpSet(ip, action.getOid() + vb.getOid().substring(read.getOid().length()), action.getValueType(), setValue, credit);
					}
				}
				for (Integer i = 0; i < setCount; i++) {
					List<VariableBind> mapValue = new ArrayList<VariableBind>();
					String suffix = generateSuffix(items, i);
					for (RelationalConfigItem item : items) {
						if (!checkVaildConfigItem(item, i))
							continue;
						VariableBind vb = new VariableBind();
						vb.setOid(item.getOid() + suffix);
						vb.setValueStr(item.getValues().get(i));
						vb.setSyntax(item.getValueType());
						mapValue.add(vb);
					}
					VariableBind vb = new VariableBind();
					vb.setOid(action.getOid() + suffix);
					// Each new row's action bind uses the enum's Enable value or "3", after the
					// column binds.
					vb.setValueStr(getEnumValue(action, "Enable", "3"));
					vb.setSyntax(action.getValueType());
					mapValue.add(vb);
					if (!Utils.isEmpty(mapValue)) {
						snmpReturn = snmp4jProvider.snmpBatchSet(ip, mapValue, credit);
						if (snmpReturn.getResultObject() == null) {
							String errorMsg = "configItem[" + configItem.getName() + "]:" + snmpReturn.getMessage();
							log.error(errorMsg);
							this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
							break;
						}
					}
				}
				break;
			// Existing rows get the RowStatus enum's Disabled value, or "4", and each new row
			// sends the template's own RowStatus value for that row, after its columns.
			case "EditTable2":
				for (RelationalConfigItem item : items) {
					if (item.getOidMethod() != null && item.getOidMethod().equalsIgnoreCase("RowStatus")) {
						rowStatus = item;
						break;
					}
				}
				//disable table
				if (rowStatus != null) {
					snmpReturn = snmp4jProvider.snmpColumn(ip, rowStatus.getOid(), credit, null);
					if (snmpReturn.getResultObject() != null) {
						for (VariableBind vb : snmpReturn.getResultObject()) {
							snmp4jProvider.snmpSet(ip, vb.getOid(), vb.getSyntax(), this.getEnumValue(rowStatus,
									"Disabled", "4"), credit);
						}
					}
				}
				for (Integer i = 0; i < setCount; i++) {
					List<VariableBind> mapValue = new ArrayList<VariableBind>();
					String suffix = generateSuffix(items, i);
					for (RelationalConfigItem item : items) {
						if (!checkVaildConfigItem(item, i))
							continue;
						VariableBind vb = new VariableBind();
						vb.setOid(item.getOid() + suffix);
						vb.setValueStr(item.getValues().get(i));
						vb.setSyntax(item.getValueType());
						mapValue.add(vb);
					}
					if (rowStatus != null) {
						VariableBind vb = new VariableBind();
						vb.setOid(rowStatus.getOid() + suffix);
						// rowStatus.getValues().get(i) expects the RowStatus item to carry a value
						// for every row.
						vb.setValueStr(rowStatus.getValues().get(i));
						vb.setSyntax(rowStatus.getValueType());
						mapValue.add(vb);
					}
					if (!Utils.isEmpty(mapValue)) {
						snmpReturn = snmp4jProvider.snmpBatchSet(ip, mapValue, credit);
						if (snmpReturn.getResultObject() == null) {
							String errorMsg = "configItem[" + configItem.getName() + "]:" + snmpReturn.getMessage();
							log.error(errorMsg);
							this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
							break;
						}
					}
				}
				break;
			// Writes "6" to every existing row status, then creates each row with CreateAndGo, or
			// "4", placed first in the batch, except on one model where it goes last.
			case "CreateTable":
				for (RelationalConfigItem item : items) {
					if (item.getOidMethod() != null && item.getOidMethod().equalsIgnoreCase("RowStatus")) {
						rowStatus = item;
						break;
					}
				}
				if (rowStatus == null) {
					break;
				}
				//disable table
				snmpReturn = snmp4jProvider.snmpColumn(ip, rowStatus.getOid(), credit, null);
				if (snmpReturn.getResultObject() != null) {
					for (VariableBind vb : snmpReturn.getResultObject()) {
						// Each row status is written at the walked OID with the syntax returned by
						// the walk, and results are ignored.
						snmp4jProvider.snmpSet(ip, vb.getOid(), vb.getSyntax(), "6", credit);
					}
				}
				for (Integer i = 0; i < setCount; i++) {
					List<VariableBind> mapValue = new ArrayList<VariableBind>();
					String suffix = generateSuffix(items, i);
					for (RelationalConfigItem item : items) {
						if (!checkVaildConfigItem(item, i))
							continue;
						VariableBind vb = new VariableBind();
						vb.setOid(item.getOid() + suffix);
						vb.setValueStr(item.getValues().get(i));
						vb.setSyntax(item.getValueType());
						mapValue.add(vb);
					}
					VariableBind vb = new VariableBind();
					vb.setOid(rowStatus.getOid() + suffix);
					vb.setValueStr(this.getEnumValue(rowStatus, "CreateAndGo", "4"));
					vb.setSyntax(rowStatus.getValueType());
					if ("DGS-3200-24".equals(device.getModuleType())) {
						mapValue.add(vb);
					} else
						mapValue.add(0, vb);
					if (!Utils.isEmpty(mapValue)) {
						snmpReturn = snmp4jProvider.snmpBatchSet(ip, mapValue, credit);
						if (snmpReturn.getResultObject() == null) {
							String errorMsg = "configItem[" + configItem.getName() + "]:" + snmpReturn.getMessage();
							log.error(errorMsg);
							this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
							break;
						} else {
							//专门处理LACP
							snmpReturn = setLacpPortTrunkState(rowStatus, configItem, ip, snmp4jProvider, snmpReturn, i,
									suffix);
							if (snmpReturn.getResultObject() == null) {
								String errorMsg = "configItem[" + configItem.getName() + "]:"
										+ snmpReturn.getMessage();
								log.error(errorMsg);
								this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
								break;
							}
						}
					}
				}
				break;
			// Same clearing as CreateTable, but new rows always send a literal "4" and place it
			// last, except on one model where it goes first.
			case "CreateTable3":
				for (RelationalConfigItem item : items) {
					if (item.getOidMethod() != null && item.getOidMethod().equalsIgnoreCase("RowStatus")) {
						rowStatus = item;
						break;
					}
				}
				if (rowStatus == null) {
					break;
				}
				snmpReturn = snmp4jProvider.snmpColumn(ip, rowStatus.getOid(), credit, null);
				if (snmpReturn.getResultObject() != null) {
					for (VariableBind vb : snmpReturn.getResultObject()) {
						snmp4jProvider.snmpSet(ip, vb.getOid(), vb.getSyntax(), "6", credit);
					}
				}
				for (Integer i = 0; i < setCount; i++) {
					List<VariableBind> mapValue = new ArrayList<VariableBind>();
					String suffix = generateSuffix(items, i);
					for (RelationalConfigItem item : items) {
						if (!checkVaildConfigItem(item, i))
							continue;
						VariableBind vb = new VariableBind();
						vb.setOid(item.getOid() + suffix);
						vb.setValueStr(item.getValues().get(i));
						vb.setSyntax(item.getValueType());
						mapValue.add(vb);
					}
					VariableBind vb = new VariableBind();
					vb.setOid(rowStatus.getOid() + suffix);
					vb.setValueStr("4");
					vb.setSyntax(rowStatus.getValueType());
					if ("DGS-3000-28SC".equals(device.getModuleType())) {
						mapValue.add(0, vb);
					} else
						mapValue.add(vb);
					if (!Utils.isEmpty(mapValue)) {
						snmpReturn = snmp4jProvider.snmpBatchSet(ip, mapValue, credit);
						if (snmpReturn.getResultObject() == null) {
							this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
							break;
						} else {
							//专门处理LACP
							snmpReturn = setLacpPortTrunkState(rowStatus, configItem, ip, snmp4jProvider, snmpReturn, i,
									suffix);
							if (snmpReturn.getResultObject() == null) {
								String errorMsg = "configItem[" + configItem.getName() + "]:"
										+ snmpReturn.getMessage();
								log.error(errorMsg);
								this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
								break;
							}
						}
					}
				}
				break;
			// Creates each row in three steps: row status "5" alone, then the column binds, then
			// row status "1". The first failing step stops the rest.
			case "CreateTable4":
				for (RelationalConfigItem item : items) {
					if (item.getOidMethod() != null && item.getOidMethod().equalsIgnoreCase("RowStatus")) {
						rowStatus = item;
						break;
					}
				}
				if (rowStatus == null) {
					break;
				}
				//disable table
				snmpReturn = snmp4jProvider.snmpColumn(ip, rowStatus.getOid(), credit, null);
				if (snmpReturn.getResultObject() != null) {
					for (VariableBind vb : snmpReturn.getResultObject()) {
						snmp4jProvider.snmpSet(ip, vb.getOid(), vb.getSyntax(), "6", credit);
					}
				}
				for (Integer i = 0; i < setCount; i++) {
					List<VariableBind> mapValue = new ArrayList<VariableBind>();
					String suffix = generateSuffix(items, i);
					for (RelationalConfigItem item : items) {
						if (!checkVaildConfigItem(item, i))
							continue;
						VariableBind vb = new VariableBind();
						vb.setOid(item.getOid() + suffix);
						vb.setValueStr(item.getValues().get(i));
						vb.setSyntax(item.getValueType());
						mapValue.add(vb);
					}
					// Rows without any writable column value are skipped entirely, so no row is
					// started for them.
					if (!Utils.isEmpty(mapValue)) {
						//Use CreateAndWait instead of CreateAndGo
						snmpReturn = snmp4jProvider.snmpSet(ip, rowStatus.getOid() + suffix, rowStatus.getValueType(),
								"5", credit);
						if (snmpReturn.getResultObject() == null) {
							String errorMsg = "configItem[" + configItem.getName() + "]:" + snmpReturn.getMessage();
							log.error(errorMsg);
							this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
							break;
						}
						// For these two table OIDs each column goes in its own set, and only the
						// last result is checked.
						if ("1.3.6.1.4.1.171.11.153.1000.14.7.3.1".equals(configItem.getOid())
								|| "1.3.6.1.4.1.171.11.153.1000.7.6.1".equals(configItem.getOid())) {
							for (VariableBind vb : mapValue) {
								snmpReturn = snmp4jProvider.snmpBatchSet(ip, Lists.newArrayList(vb), credit);
							}
						} else {
							snmpReturn = snmp4jProvider.snmpBatchSet(ip, mapValue, credit);
						}
						if (snmpReturn.getResultObject() == null) {
							String errorMsg = "configItem[" + configItem.getName() + "]:" + snmpReturn.getMessage();
							log.error(errorMsg);
							this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
							break;
						}
						snmpReturn = snmp4jProvider.snmpSet(ip, rowStatus.getOid() + suffix, rowStatus.getValueType(),
								"1", credit);
						if (snmpReturn.getResultObject() == null) {
							String errorMsg = "configItem[" + configItem.getName() + "]:" + snmpReturn.getMessage();
							log.error(errorMsg);
							this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
							break;
						}
					}
				}
				break;
			// Existing rows get "1" written to their row status, and each new row sends its
			// columns with a trailing row status of "2".
			case "CreateTable5":
				for (RelationalConfigItem item : items) {
					if (item.getOidMethod() != null && item.getOidMethod().equalsIgnoreCase("RowStatus")) {
						rowStatus = item;
						break;
					}
				}
				if (rowStatus == null) {
					break;
				}
				//disable table
				snmpReturn = snmp4jProvider.snmpColumn(ip, rowStatus.getOid(), credit, null);
				if (snmpReturn.getResultObject() != null) {
					for (VariableBind vb : snmpReturn.getResultObject()) {
						snmp4jProvider.snmpSet(ip, vb.getOid(), vb.getSyntax(), "1", credit);
					}
				}
				for (Integer i = 0; i < setCount; i++) {
					List<VariableBind> mapValue = new ArrayList<VariableBind>();
					String suffix = generateSuffix(items, i);
					for (RelationalConfigItem item : items) {
						if (!checkVaildConfigItem(item, i))
							continue;
						VariableBind vb = new VariableBind();
						vb.setOid(item.getOid() + suffix);
						vb.setValueStr(item.getValues().get(i));
						vb.setSyntax(item.getValueType());
						mapValue.add(vb);
					}
					VariableBind vb = new VariableBind();
					vb.setOid(rowStatus.getOid() + suffix);
					vb.setValueStr("2");
					vb.setSyntax(rowStatus.getValueType());
					mapValue.add(vb);
					if (!Utils.isEmpty(mapValue)) {
						snmpReturn = snmp4jProvider.snmpBatchSet(ip, mapValue, credit);
						if (snmpReturn.getResultObject() == null) {
							String errorMsg = "configItem[" + configItem.getName() + "]:" + snmpReturn.getMessage();
							log.error(errorMsg);
							this.recordFailedMsg(configResult, transformReturnMesage(snmpReturn));
							break;
						}
					}
				}
				break;
			// Any other valueType writes nothing and still returns true.
			default:
				break;
		}

		return true;
	}

	/**
	 * Every item before the first non-empty one must have a non-null value list, since size() is
	 * called on each.
	 */
	private Integer getRelConfigItemValues(List<RelationalConfigItem> items) {
		Integer setCount = 0;
		for (RelationalConfigItem relConfigItem : items) {
			if (relConfigItem.getValues().size() > 0) {
				return relConfigItem.getValues().size();
			}
		}
		return setCount;
	}

	/**
	 * 删除表中已有的行
	 * @param ip
	 * @param resultObject
	 * @param configItem
	 * @param provider
	 * @param rowStatusOid
	 */
	private boolean cleanTable(String ip, List<VariableBind> resultObject, ConfigItem configItem,
			Snmp4jProvider provider, String rowStatusOid) {
		// Returns true only from the trusted-host path, when a row for the device IP was found and
		// kept. The DAS tables and all other tables return false.
		boolean matched = false;
		if ("dasServerConfigEntry".equals(configItem.getName()) || "dasGroupEntry".equals(configItem.getName())
				|| "dasGroupServerEntry".equals(configItem.getName()) || "dasGroupSrcIfEntry".equals(configItem
						.getName())) {
			// With no non-empty protocol value found, startOid stays the bare RowStatus column, so
			// every DAS row is deleted.
			String startOid = rowStatusOid;
			for (RelationalConfigItem item : configItem.getRelationalOids().getConfigItems()) {
				if (Utils.isEmpty(item.getValues()))
					continue;
				if ("dasGroupProtocol".equals(item.getName()) || "dasServerProtocol".equals(item.getName())) {
					String appedStr = "";
					for (int i = 0; i < item.getValues().size(); i++) {
						if (!Utils.isEmpty(item.getValues().get(i))) {
							appedStr = item.getValues().get(i);
							break;
						}
					}
					// The first non-empty protocol value narrows deletion to rows whose RowStatus
					// OID starts with this column plus that value.
					startOid = rowStatusOid + "." + appedStr;
					break;
				}
			}
			List<VariableBind> vbs = Lists.newArrayList();
			for (VariableBind vb : resultObject) {
				if (!vb.getOid().startsWith(startOid))
					continue;
				// Setting valueStr to "6" changes the bind objects from the caller's walk result.
				vb.setValueStr("6");
				vbs.add(vb);
			}
			if (Utils.isEmpty(vbs))
				return false;
			// Sorting by the last OID arc lets deletion run from the highest last arc down. Two
			// rows with the same last arc keep only the later one, so the other is not deleted.
			TreeMap<Integer, VariableBind> treeMap = Maps.newTreeMap();
			for (VariableBind vb : vbs) {
				String[] temps = vb.getOid().split("\\.");
				if (temps.length > 1) {
					treeMap.put(Integer.valueOf(temps[temps.length - 1]), vb);
				}
			}
			// Integer.valueOf on the last arc throws if it is not numeric.
			vbs = new ArrayList<VariableBind>(treeMap.values());
			//最后一条开始销毁
			for (int i = vbs.size() - 1; i >= 0; i--) {
				VariableBind vb = vbs.get(i);
				provider.snmpSet(ip, vb.getOid(), vb.getSyntax(), "6", credit);
			}

			return false;
		} else if ("trustedHostEntry".equals(configItem.getName())) {
			matched = cleanTrustedHostTable(ip, resultObject, configItem, snmp4jProvider, rowStatusOid);
		} else {
			// For other tables every walked row is written with "6" at its own OID and syntax,
			// with results ignored.
			for (VariableBind vb : resultObject) {
				provider.snmpSet(ip, vb.getOid(), vb.getSyntax(), "6", credit);
			}
		}
		// After clearing this one table on this one model, the thread waits 500 ms before new rows
		// are written. The DAS path returns before reaching this wait.
		if ("1.3.6.1.2.1.17.7.1.4.3.1".equals(configItem.getOid()) && "DGS-3130-30TS".equals(device.getModuleType())) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return matched;
	}

	private boolean cleanTrustedHostTable(String ip, List<VariableBind> resultObject, ConfigItem configItem,
			Snmp4jProvider snmp4jProvider, String rowStatusOid) {
		// Rows under this prefix (RowStatus column + ".1.4." + device IP) are kept, and all other
		// rows get "6". matched reports whether any were kept.
		String oid = rowStatusOid + ".1.4." + ip;
		boolean matched = false;
		for (VariableBind vb : resultObject) {
			if (vb.getOid().startsWith(oid)) {
				matched = true;
				continue;
			} else {
				snmp4jProvider.snmpSet(ip, vb.getOid(), vb.getSyntax(), "6", credit);
			}
		}
		return matched;
	}

	private SnmpReturn setLacpPortTrunkState(RelationalConfigItem rowStatus, ConfigItem configItem, String ip,
			Snmp4jProvider provider, SnmpReturn snmpReturn, int i, String suffix) {
		// Acts only for swPortTrunkEntry when the RowStatus column is named swPortTrunkState or
		// swPortTrunkGroupRowStatus and has a non-empty template value for row i.
		if (rowStatus != null && "swPortTrunkEntry".equals(configItem.getName())
				&& ("swPortTrunkState".equals(rowStatus.getName()) || "swPortTrunkGroupRowStatus"
						.equals(rowStatus.getName())) && !Utils.isEmpty(rowStatus.getValues())
				&& !Utils.isEmpty(rowStatus.getValues().get(i))) {
			// For this one RowStatus OID the thread waits 2 seconds before the set.
			if ("1.3.6.1.4.1.171.11.63.9.2.4.3.1.6".equals(rowStatus.getOid())) {
				try {
					TimeUnit.SECONDS.sleep(2);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			// The returned result replaces the batch result in the caller, so a failure here is
			// reported as the row's failure.
			snmpReturn = provider.snmpSet(ip, rowStatus.getOid() + suffix, rowStatus.getValueType(), rowStatus
					.getValues().get(i), credit);
			return snmpReturn;
		}
		// Returning the caller's own result keeps its null check equal to that of the batch set.
		return snmpReturn;
	}

	/**
	 * Decides whether a relational column is written for row i. Columns with any oidMethod
	 * (RowStatus, action, relate, add and so on) are sent separately by the callers, and index
	 * columns become OID suffixes instead.
	 */
	private boolean checkVaildConfigItem(RelationalConfigItem item, int i) {
		//过滤关联的，索引的
		if (!Utils.isEmpty(item.getOidMethod()) || Boolean.TRUE.equals(item.getIsIndex()))
			return false;
		//通过Access属性来过滤那些不是设置的
		if ("N".equals(item.getAccess()) || ("R").equals(item.getAccess()))
			return false;
		if (Utils.isEmpty(item.getValues()))
			return false;
		// item.getValues().get(i) requires the list to have at least i+1 entries.
		if (Utils.isEmpty(item.getValues().get(i)))
			return false;
		return true;
	}

	/**
	 * Concatenates, in list order, the suffix part of each index column without an oidMethod for
	 * row i. Worked case: an Integer32 index "3" followed by a NormalString index "7" gives
	 * ".3.7".
	 */
	private String generateSuffix(List<RelationalConfigItem> items, Integer i) {
		String suffix = "";
		for (RelationalConfigItem item : items) {
			if (Utils.isEmpty(item.getOidMethod()) && item.getIsIndex() != null && item.getIsIndex()) {
				suffix += appendSuffix(item, i);
			}
		}
		return suffix;
	}

	/**
	 * Matches enum names case-insensitively. If several entries match with non-empty values, the
	 * last one wins; with no enum list or no match, the default is returned.
	 */
	private String getEnumValue(RelationalConfigItem item, String name, String defaultValue) {
		String value = defaultValue;
		List<OIDEnumValue> enumValues = item.getEnumValues();
		if (Utils.isEmpty(enumValues))
			return value;
		for (OIDEnumValue enumv : enumValues) {
			if (enumv.getName().equalsIgnoreCase(name) && !Utils.isEmpty(enumv.getValue())) {
				value = enumv.getValue();
			}
		}
		return value;
	}

	/**
	 * 将TableItem中的索引后缀拼接起来
	 */
	private String appendSuffix(RelationalConfigItem item, int i) {
		// Encodes the row-i value of one index column as an OID suffix, according to its name, OID
		// and valueType. An unknown valueType returns "", so the column adds nothing to the
		// suffix.
		if (!Utils.isEmpty(item.getValues()) && !Utils.isEmpty(item.getValues().get(i))) {
			//SysLogServerIfName , 值为0时后缀为.0
			if ("sysLogServerIfName".equalsIgnoreCase(item.getName())
					|| "dTimeSntpServerVrfName".equalsIgnoreCase(item.getName())) {
				// An explicit "0" for these two names also yields ".0", the same as an empty value
				// in the else branch below.
				if ("0".equals(item.getValues().get(i))) {
					return ".0";
				}
			}
			// Index columns under these two OIDs are shifted: "5" becomes ".15" here and ".21" in
			// the next check. Both matches use contains, not equals.
			if (!Utils.isEmpty(item.getOid()) && item.getOid().contains("1.3.6.1.4.1.171.10.156.1000.4.5.2.1.1.1")) {
				return "." + (Integer.parseInt(item.getValues().get(i)) + 10);
			}
			if (!Utils.isEmpty(item.getOid()) && item.getOid().contains("1.3.6.1.4.1.171.10.139.4.1.4.5.2.1.1.1")) {
				return "." + (Integer.parseInt(item.getValues().get(i)) + 16);
			}
			// Worked case: "007" becomes ".7". A non-numeric value throws, and a null valueType
			// throws on equals.
			if (item.getValueType().equals("Integer32") || item.getValueType().equals("Gauge32"))
				return "." + Integer.parseInt(item.getValues().get(i));
			if (item.getValueType().equals("IpAddress")) {
				//mask不是点分格式时使用.1前缀
				if ("trustedHostIpMask".equals(item.getName()) && !item.getValues().get(i).contains("."))
					return ".1." + item.getValues().get(i);
				// Dotted values get ".4." in front; a trustedHostIpMask value without a dot gets
				// ".1." instead.
				return ".4." + item.getValues().get(i);
			}
			if (item.getValueType().equals("NormalString"))
				return "." + item.getValues().get(i);
			// Worked case: "0a1b" gives length prefix ".2", then pairs "0a" and "1b" give
			// ".10.27", so the result is ".2.10.27". A trailing odd character is dropped.
			if (item.getValueType().equals("HexString")) {
				char[] values = item.getValues().get(i).toCharArray();
				String hex = "";
				//用来拼接索引字符串
				String index = "." + values.length / 2;
				int j = 0;
				while (j < values.length) {
					hex += values[j];
					j = j + 1;
					if (j % 2 == 0) {
						index += "." + Integer.parseInt(hex, 16);
						hex = "";
					}
				}
				return index;
			}
			// Length-prefixed character codes: "ab" becomes ".2.97.98".
			if (item.getValueType().equals("String") || item.getValueType().equals("DisplayString")) {
				String str = item.getValues().get(i);
				return "." + str.length() + "." + stringToAscii(str);
			}
			if (item.getValueType().equals("StringIPAddress")) {
				String value = item.getValues().get(i);
				//如果是localhost则替换为设备IP
				if ("trustedHostIpAddr".equals(item.getName()) && "localhost".equals(value)) {
					value = this.device.getDeviceIp();
				}
				// Values recognised by IpUtils.isIPAddress are encoded like IpAddress. Anything
				// else is expanded with IpUtils.parseAbbreviationToFullIPv6 and encoded as ".16"
				// plus two decimal bytes per colon group.
				if (IpUtils.isIPAddress(value)) {
					return ".4." + value;
				}
				value = IpUtils.parseAbbreviationToFullIPv6(value);
				StringBuilder result = new StringBuilder(".16");
				String[] temps = value.split("\\:");
				boolean hiden = value.contains("::");
				for (int j = 0; j < temps.length; j++) {
					StringBuilder subValue = new StringBuilder();
					String temp = temps[j];
					// Each group is left-padded to four hex digits and split into two bytes:
					// "fe80" gives ".254.128" and "1" gives ".0.1".
					for (int k = 0; k < 4 - temp.length(); k++) {
						subValue.append("0");
					}
					subValue.append(temp);
					result.append("." + Integer.parseInt(subValue.substring(0, 2), 16));
					result.append("." + Integer.parseInt(subValue.substring(2, 4), 16));
					// An empty group in a value containing "::" adds ".0.0" once for each group
					// missing from eight, on top of its own ".0.0".
					if (Utils.isEmpty(temp) && hiden) {
						for (int l = 0; l < 8 - temps.length; l++) {
							result.append(".0.0");
						}
					}
				}
				return result.toString();
			}
			// Dashes and colons are both accepted: "0A-1B" becomes ".10.27".
			if (item.getValueType().equals("MacAddress")) {
				StringBuilder sb = new StringBuilder();
				String relvalue = item.getValues().get(i);
				relvalue = relvalue.replace("-", ":");
				String[] temps = relvalue.split("\\:");
				for (int j = 0; j < temps.length; j++) {
					sb.append(Integer.parseInt(temps[j], 16));
					if (j != temps.length - 1) {
						sb.append(".");
					}
				}
				return "." + sb.toString();
			}
		} else {
			// An empty value contributes ".0" for the two names above, and nothing otherwise.
			String result = "";
			if ("sysLogServerIfName".equalsIgnoreCase(item.getName())
					|| "dTimeSntpServerVrfName".equalsIgnoreCase(item.getName())) {
				result = ".0";
			}
			return result;
		}
		return "";
	}

	/**
	 * Joins each character's code with dots and no trailing dot: "ab" gives "97.98", and an empty
	 * string gives "".
	 */
	private String stringToAscii(String value) {
		StringBuffer asciiStr = new StringBuffer();
		char[] chars = value.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			if (i != chars.length - 1) {
				asciiStr.append((int) chars[i]).append(".");
			} else {
				asciiStr.append((int) chars[i]);
			}
		}
		return asciiStr.toString();
	}

	/**
	 * Sets one non-table item with a single SNMP set. Returns false only when the set fails or
	 * throws; the failure is recorded in configResult.
	 */
	private boolean handleSingle(ConfigItem configItem, DeviceConfigResult configResult) {
		String oid = configItem.getOid();
		String value = configItem.getValue();
		String syntax = configItem.getValueType();
		if (!Utils.isEmpty(configItem.getName())
				&& ("downloadFilename".equals(configItem.getName()) || "uploadFilename".equals(configItem.getName()))
				&& !Utils.isEmpty(fileName)) {
			value = fileName;
		}
		// An item missing its OID, type or value is skipped and counts as success.
		if (Utils.isEmpty(oid) || Utils.isEmpty(syntax) || Utils.isEmpty(value)) {
			return true;
		}
		String ip = device.getDeviceIp();
		//辅助判断，先取值，再设置
		if ("1.3.6.1.4.1.171.14.74.1.1.1.0".equals(oid) && "dVoiceVlanVlanId".equals(configItem.getName())) {
			// For this one voice VLAN item, the device is read first and the set is skipped when
			// the value already matches.
			SnmpReturn snmpReturn = snmp4jProvider.snmpGet(ip, oid, credit, syntax);
			String getValue = ProbeUtils.getSnmpReturnValue(snmpReturn);
			if (value.equals(getValue))
				return true;
		}
		try {
			SnmpReturn result = snmp4jProvider.snmpSet(ip, oid, syntax, value, credit);
			// Success requires a non-empty result list and an empty message; anything else is
			// recorded as a failure.
			if (!Utils.isEmpty(result.getResultObject()) && Utils.isEmpty(result.getMessage())) {
			} else {
				this.recordFailedMsg(configResult, transformReturnMesage(result));
				log.error("configItem[" + configItem.getName() + "]:" + result.getMessage());
				return false;
			}
		} catch (Exception e) {
			// Exceptions from the provider are caught, logged and recorded, so they do not reach
			// snmpBatchConfig.
			log.error("snmp config device meet exception:", e);
			this.recordFailedMsg(configResult, e.getMessage());
			return false;
		}
		return true;
	}

	/**
	 * Sends every non-table item in one batch set, or one set per bind when OIDs repeat or the
	 * config name is in the list below. Special cases: image items of four firmware configs are
	 * replaced by flipped image binds, and devices that pass the simulator IP check get a fixed
	 * three-bind batch.
	 */
	private boolean batchHandleSingle(ConfigurationTemplate configTemplate, DeviceConfigResult configResult) {
		if (Utils.isEmpty(configTemplate.getConfigItems()))
			return true;
		List<VariableBind> setList = Lists.newArrayList();
		// Set when two items share an OID, which switches sending to one set per bind.
		boolean isEqualOid = false;
		Set<String> oids = Sets.newHashSet();
		ConfigItem imageItem = null;
		String ipAdress = "";
		for (ConfigItem configItem : configTemplate.getConfigItems()) {
			String oid = configItem.getOid();
			String value = configItem.getValue();
			String syntax = configItem.getValueType();

			if (!Utils.isEmpty(configItem.getName())
					&& ("downloadFilename".equals(configItem.getName()) || "uploadFilename".equals(configItem.getName()))
					&& !Utils.isEmpty(fileName)) {
				value = fileName;
			}
			if (Utils.isEmpty(oid) || Utils.isEmpty(syntax) || Utils.isEmpty(value)) {
				continue;
			}
			// The server address comes from the item's own value, not from the filename override.
			if ("uploadServerAddress".equals(configItem.getName())) {
				ipAdress = configItem.getValue();
			} else if ("downloadServerAddress".equals(configItem.getName())) {
				ipAdress = configItem.getValue();
			}
			VariableBind bind = new VariableBind(oid, syntax, value);
			if (oids.contains(oid)) {
				isEqualOid = true;
			}
			oids.add(oid);
			// These firmware config ids, paired with their image OID, mark the image item. It is
			// kept out of setList and replaced by the flipped binds added after the device is
			// read.
			if ((configTemplate.getConfigId().contains("FirmwareUpgrade_DXS_1210_16TC") && configItem.getOid().contains(
					"1.3.6.1.4.1.171.10.139.4.1.1.1.2.2.14.3")
					|| (configTemplate.getConfigId().contains("FirmwareUpgrade_DXS_1210_B1_Series") && configItem
							.getOid().contains("1.3.6.1.4.1.171.11.139.1000.1.1.2.2.14.4")) || (configTemplate
							.getConfigId().contains("FirmwareUpgrade_DMS_1100_A1_Series") && configItem.getOid()
							.contains("1.3.6.1.4.1.171.10.156.1000.1.1.2.2.12"))
							|| (configTemplate.getConfigId().contains("FirmwareUpgrade_DES_1210_28ME_B3")
									&& configItem.getOid().contains("1.3.6.1.4.1.171.10.75.15.3.1.39")))) {
				imageItem = configItem;
			} else {
				setList.add(bind);
			}
		}
		// The fixed batch applies only when ProbeUtils.getSimulatorRealIp returns the device IP
		// unchanged and the category is Backup, Restore or FirmwareUpgrade.
		if (ProbeUtils.getSimulatorRealIp(device.getDeviceIp()).equals(device.getDeviceIp())) {
			List<VariableBind> tftpBinds = Lists.newArrayList();
			//模拟器临时配置
			if ("Backup".equals(configTemplate.getConfigCategoryId())) {
				tftpBinds.add(new VariableBind("1.1.1.3", "DisplayString", "backup"));
			} else if ("Restore".equals(configTemplate.getConfigCategoryId())) {
				tftpBinds.add(new VariableBind("1.1.1.3", "DisplayString", "restore"));
			} else if ("FirmwareUpgrade".equals(configTemplate.getConfigCategoryId())) {
				tftpBinds.add(new VariableBind("1.1.1.3", "DisplayString", "upgrade"));
			}
			if (!Utils.isEmpty(tftpBinds)) {
				// The fixed batch replaces every bind built from the template, keeping only the
				// operation name, server address and fileName.
				setList.clear();
				tftpBinds.add(new VariableBind("1.1.1.1", "DisplayString", ipAdress));
				tftpBinds.add(new VariableBind("1.1.1.2", "DisplayString", fileName));
				setList.addAll(tftpBinds);
				// Retry is set to 0 on the shared credit object, so later calls using it also run
				// without retries.
				credit.setRetry(0);
			}
		}
		//以下模板逐条设置
		if (configTemplate.getConfigName().contains("Syslog_DGS_1210_24")
				|| configTemplate.getConfigName().contains("TimeAndSNTP_DGS_1210_24P")
				|| configTemplate.getConfigName().contains("Syslog_DES_1210_28_A1")
				|| configTemplate.getConfigName().contains("FirmwareUpgrade_DES_1210_28ME_B3")) {
			isEqualOid = true;
		}
		String ip = device.getDeviceIp();
		// If the image OID returns no value, no image binds are added and the rest of the batch is
		// still sent.
		if (imageItem != null) {
			SnmpReturn snmpReturn = snmp4jProvider.snmpGet(ip, imageItem.getOid(), credit, imageItem.getValueType());
			String value = ProbeUtils.getSnmpReturnValue(snmpReturn);
			if (!Utils.isEmpty(value)) {
				// Worked case: the device reports "1", so the image binds carry "2"; any other
				// value gives "1".
				value = "1".equals(value) ? "2" : "1";
				if (configTemplate.getConfigId().contains("FirmwareUpgrade_DXS_1210_16TC")) {
					VariableBind bind = new VariableBind(imageItem.getOid(), imageItem.getValueType(), value);
					setList.add(bind);
					bind = new VariableBind("1.3.6.1.4.1.171.10.139.4.1.1.1.2.2.14.2.0", imageItem.getValueType(), value);
					setList.add(bind);
				}
				if (configTemplate.getConfigId().contains("FirmwareUpgrade_DXS_1210_B1_Series")) {
					VariableBind bind = new VariableBind("1.3.6.1.4.1.171.11.139.1000.1.1.2.2.14.3.0", imageItem
							.getValueType(), value);
					setList.add(bind);
				}
				if (configTemplate.getConfigId().contains("FirmwareUpgrade_DMS_1100_A1_Series")) {
					VariableBind bind = new VariableBind("1.3.6.1.4.1.171.10.156.1000.1.1.2.2.11.0", imageItem
							.getValueType(), value);
					// Inserting at index 0 twice puts the second bind first, so the batch starts
					// with the ...10.0 bind and then the ...11.0 bind.
					setList.add(0, bind);
					VariableBind bind1 = new VariableBind("1.3.6.1.4.1.171.10.156.1000.1.1.2.2.10.0", imageItem
							.getValueType(), value);
					setList.add(0, bind1);
				}
				if (configTemplate.getConfigId().contains("FirmwareUpgrade_DES_1210_28ME_B3")) {
					VariableBind bind = new VariableBind("1.3.6.1.4.1.171.10.75.15.3.3.9.7.0", imageItem
							.getValueType(), value);
					setList.add(0, bind);
					VariableBind bind1 = new VariableBind("1.3.6.1.4.1.171.10.75.15.3.1.35.0", imageItem.getValueType(),
							value);
					setList.add(0, bind1);
				}
			}
		}

		if (LogPrint.LogBatchConfig) {
			log.info("[{}] SNMP bacth set.\nIP:{}\nsnmpBatchSet:{}\nVariableBind:{}", configTemplate
					.getConfigCategoryId(), ip, !isEqualOid, Utils.obj2JsonStr(setList));
		}
		try {
			SnmpReturn result = null;
			//逐条设置
			if (isEqualOid) {
				// One set per bind; the first response with an error code or message records the
				// failure and ends the method.
				for (VariableBind variableBind : setList) {
					result = snmp4jProvider.snmpBatchSet(ip, Lists.newArrayList(variableBind), credit);
					if (result.getSnmpErrorCode() == null && result.getMessage() == null) {
						continue;
					} else {
						String message = configTemplate.getConfigName() + " config failed :" + result.getMessage();
						log.error(message);
						this.recordFailedMsg(configResult, transformReturnMesage(result));
						return false;
					}
				}
			} else {
				result = snmp4jProvider.snmpBatchSet(ip, setList, credit);
			}

			// A response counts as success only when it has neither an SNMP error code nor a
			// message. In one-by-one mode, the last response is checked again here.
			if (result.getSnmpErrorCode() == null && result.getMessage() == null) {
				return true;
			} else {
				String message = configTemplate.getConfigName() + " config failed :" + result.getMessage();
				log.error(message);
				this.recordFailedMsg(configResult, transformReturnMesage(result));
				return false;
			}
		} catch (Exception e) {
			log.error("snmp config device meet exception:", e);
			// The exception text is recorded with the config name prefixed, so the entry can be
			// traced to its template.
			this.recordFailedMsg(configResult, configTemplate.getConfigName() + " config failed :" + e.getMessage());
			return false;
		}
	}

	/**
	 * Marks configResult failed, with success false and deliver status "Failed", and appends one
	 * message. A "RESPONSE" text is first reduced to its error status plus the OID of the bind
	 * that errorIndex points to.
	 */
	private void recordFailedMsg(DeviceConfigResult configResult, String message) {
		//把RESPONSE信息拆解出来
		if (!Utils.isEmpty(message) && message.contains("RESPONSE")) {
			// Removing the "RESPONSE[" prefix and every "]" leaves a comma-separated list that the
			// loop below splits into fields.
			message = message.replace("RESPONSE[", "");
			message = message.replace("]", "");
			String[] temps = message.split("\\,");
			List<String> vbOids = Lists.newArrayList();
			int errorIndex = 0;
			String errorStatus = "";
			for (int i = 0; i < temps.length; i++) {
				String value = temps[i];
				if (value.contains("errorStatus") && value.contains("=")) {
					// Keeps the text after "=" and before "(": "errorStatus=Foo(3)" gives "Foo".
					errorStatus = value.split("\\=")[1];
					errorStatus = errorStatus.split("\\(")[0];
				} else if (value.contains("errorIndex") && value.contains("=")) {
					// errorIndex is 1-based; Integer.valueOf throws if the text after "=" is not a
					// plain integer.
					errorIndex = Integer.valueOf(value.split("\\=")[1]);
				} else if (value.contains("VBS[")) {
					value = value.replace("VBS[", "");
					value = value.replace("]", "");
					// Binds are separated by ";", and each contributes the OID part before its
					// "=".
					temps = value.split("\\;");
					for (int j = 0; j < temps.length; j++) {
						value = temps[j];
						if (value.contains("=")) {
							vbOids.add(value.split("\\=")[0].trim());
						}
					}
				}
			}
			StringBuilder sb = new StringBuilder(errorStatus);
			if (!Utils.isEmpty(vbOids)) {
				sb.append(":");
				for (int i = 0; i < vbOids.size(); i++) {
					// Worked case: "errorStatus=Foo(3),errorIndex=2,VBS[1.2.3=a;1.2.4=b]" becomes
					// "Foo:1.2.4". An errorIndex of 0 leaves only "Foo:".
					if (errorIndex == i + 1) {
						sb.append(vbOids.get(i));
						break;
					}
				}
			}
			message = sb.toString();
		}
		configResult.setConfigSuccess(false);
		log.error(message);
		configResult.setDeliverStatus("Failed");
		// Creates the list when it is null or empty, so the first message always has somewhere to
		// go.
		if (Utils.isEmpty(configResult.getFailedMessages())) {
			configResult.setFailedMessages(Lists.newArrayList());
		}
		String configType = configResult.getConfigType();
		// Backup and Check Restore results get their message wrapped as "Failed to back up(...)".
		if ("Backup".equals(configType) || "Check Restore".equals(configType)) {
			message = "Failed to back up(" + message + ")";
		}
		configResult.getFailedMessages().add(message);
	}

}
