/*
 * Prepares device configuration templates for pushing and for display. It substitutes entered or
 * profile values into items, rewrites values into the encodings the device side expects (hex
 * strings, OID index suffixes), builds backup file names, and converts templates into DTO or JSON
 * views. Every method is static. Most work by mutating the template, item or device objects passed
 * in; the converters build new DTOs or lists. enhanceConfigTemplate is the main entry: it either
 * expands a CLI command, or it runs the time zone and STP rewrites, then a single-node or table
 * fill, and for table templates the VLAN and RADIUS rewrites. The only shared state is the static
 * suffix map, which both fillBackupFileName overloads read.
 */
package com.drarano.dview8.common.utils;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.dto.template.ConfigurationCategoryDTO;
import com.drarano.dview8.common.dto.template.ConfigurationTemplateDTO;
import com.drarano.dview8.common.dto.template.CustomItem;
import com.drarano.dview8.common.dto.template.CustomTemplateDTO;
import com.drarano.dview8.common.enums.OIDDataTypeEnum;
import com.drarano.dview8.common.model.maintenance.ConfigDevice;
import com.drarano.dview8.common.model.maintenance.ConfigTask;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ConfigProfile;
import com.drarano.dview8.common.model.template.config.ItemRelationalOids;
import com.drarano.dview8.common.model.template.config.ItemValue;
import com.drarano.dview8.common.model.template.config.ItemValues;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers with no instance data; the one static map is filled once in the static
 * initializer and afterwards only read.
 */
public class ConfigTemplateUtils {

	private final static Logger log = LoggerFactory.getLogger(ConfigTemplateUtils.class);
	
	/**
	 * Lookup from a device's sysObjectId to the backup file extension, matched by exact string
	 * equality; ids not present fall back to ".cfg" in both fillBackupFileName overloads.
	 */
	private static Map<String, String> sysObejectOfSuffixMap = Maps.newHashMap();
	
	//key : sysObjectId  value: suffix
	static {
		sysObejectOfSuffixMap.put("1.3.6.1.4.1.171.10.37.27.1", ".xml");
		sysObejectOfSuffixMap.put("1.3.6.1.4.1.171.10.37.28.1", ".xml");
		sysObejectOfSuffixMap.put("1.3.6.1.4.1.171.10.37.29.1", ".xml");
		sysObejectOfSuffixMap.put("1.3.6.1.4.1.171.10.136.1.1", ".xml");
		sysObejectOfSuffixMap.put("1.3.6.1.4.1.171.10.128.1.1", ".xml");
		sysObejectOfSuffixMap.put("1.3.6.1.4.1.171.10.129.1.1", ".xml");
		sysObejectOfSuffixMap.put("1.3.6.1.4.1.171.10.130.1.1", ".xml");
		
		sysObejectOfSuffixMap.put("1.3.6.1.4.1.171.10.139.2.1", ".bin");
		sysObejectOfSuffixMap.put("1.3.6.1.4.1.171.10.139.1.1", ".bin");
		sysObejectOfSuffixMap.put("1.3.6.1.4.1.171.10.139.3.1", ".bin");
		sysObejectOfSuffixMap.put("1.3.6.1.4.1.171.10.139.4.1", ".bin");
		
		sysObejectOfSuffixMap.put("1.3.6.1.4.1.171.10.121.1", ".tgz");
		sysObejectOfSuffixMap.put("1.3.6.1.4.1.171.10.121.2", ".tgz");
	}
	
	/**
	 * Mutates the template in place so it is ready to apply; a null template is ignored.
	 */
	public static void enhanceConfigTemplate(ConfigurationTemplate template) {
		if(template == null) {
			return;
		}
		// CLI templates are handled by text substitution only and return early, so none of the
		// value-encoding rewrites below run for them.
		if("CLI".equalsIgnoreCase(template.getMethod())){
			StringBuilder sb = new StringBuilder();
			String cliCommand = template.getCliCommand();
			// Items are processed in list order and scalar substitutions update cliCommand itself,
			// so a placeholder filled by a scalar item is already resolved in the row copies of
			// any table item after it, but not of one before it.
			for(ConfigItem item : template.getConfigItems()) {
				ItemRelationalOids relationalOids = item.getRelationalOids();
				// Items named totalPorts are never substituted; items without relational oids are
				// scalar placeholders, the others are tables expanded into one command copy per
				// row.
				if(relationalOids == null && !"totalPorts".equals(item.getName())) {
					if(Utils.isEmpty(item.getName()) || Utils.isEmpty(item.getValue())) {
						continue;
					}
					String itemName = item.getName().trim();
					cliCommand = cliCommand.replace("%" + itemName + "%" , item.getValue());
				}else {
					if("totalPorts".equals(item.getName())) {
						continue;
					}
					List<RelationalConfigItem> configItems = item.getRelationalOids().getConfigItems();
					if(Utils.isEmpty(configItems)){
						continue;
					}
					if(Utils.isEmpty(configItems.get(0).getValues())){
						continue;
					}
					// The first column's value count sets the number of rows, and every other
					// column must hold at least that many values because get(i) is called on each.
					// For example, "vlan %id% name %n%;" with id [10, 20] and n [a, b] appends
					// "vlan 10 name a;vlan 20 name b;".
					int count = configItems.get(0).getValues().size();
					for(int i = 0;i<count;i++) {
						// Each row starts from the command as it stands after earlier scalar
						// substitutions, so rows never see each other's replacements.
						String cliCommdTemp = new String(cliCommand);
						for(RelationalConfigItem relConfigItem : item.getRelationalOids().getConfigItems()) {
							String name = relConfigItem.getName();
							String value = relConfigItem.getValues().get(i);
							if(Utils.isEmpty(name) || Utils.isEmpty(value)) {
								continue;
							}
							String itemName = name.trim();
							cliCommdTemp = cliCommdTemp.replace("%" + itemName + "%" , value);
						}
						sb.append(cliCommdTemp);
					}
					
				}
			}
			
			// When no table rows were produced the builder is empty and the scalar-substituted
			// command becomes the result; once any row exists, the result is only the concatenated
			// row copies.
			if(Utils.isEmpty(sb.toString())) {
				sb.append(cliCommand);
			}
			
			template.setCliCommand(sb.toString());
			
			return;
		}
		// The type is decided from the original items, before the time zone rewrite removes the
		// Date and Time items.
		String templateType = determineTemplateType(template);

		transformTimeZoneTemplate(template);
		
		transformStpSettingTemplate(template);//STP Setting
		// Single-node templates stop after filling, so the VLAN and RADIUS rewrites apply only to
		// templates with a Table-typed item.
		if("SingleNode".equalsIgnoreCase(templateType)) {
			fillSingleNodeVaule(template);
			return;
		}
		
		fillMultipleVaule(template);
		
		transformQvlanTemplate(template);
		
		transformRadiusTemplate(template);
		
	}
	
	/**
	 *  encode the MSTP configuration name as colon separated hex chars
	 * @param template
	 */
	private static void transformStpSettingTemplate(ConfigurationTemplate template) {
		// Runs when the category is STPSettings or the configId contains the listed marker; it
		// returns only when both tests fail. Only the first ieee8021MstpConfigurationName item
		// that has a value is rewritten.
		if(!"STPSettings".equals(template.getConfigCategoryId())  && !template.getConfigId().contains("_DGS_1250_A1")) {
			return;
		}
		if(Utils.isEmpty(template.getConfigItems())) {
			return;
		}
		
		for(ConfigItem configItem : template.getConfigItems()) {
			if(!configItem.getName().equals("ieee8021MstpConfigurationName")) {
				continue;
			}
			if(Utils.isEmpty(configItem.getValue())) {
				continue;
			}
			StringBuilder newValue  = new StringBuilder();
			char[] chars = configItem.getValue().toCharArray();
			for(int j = 0;j<chars.length;j++) {
				// Each character becomes its hex code without padding, so "ab" becomes "61:62"; a
				// character below 0x10 gives a single hex digit.
				newValue.append(Integer.toHexString((int)chars[j]));
				if(j != chars.length -1) {
					newValue.append(":");
				}
			}
			configItem.setValue(newValue.toString());
			break;
		}
	}
	
	/**
	 *  group should be set witn protocol = 2 (RADIUS) or 1 (TACACS+)
	 * @param template
	 */
	private static void transformRadiusTemplate(ConfigurationTemplate template) {
		// Applies to the RADIUS and TACACS+ categories, which differ only in the protocol code
		// written into each row.
		if(!"RADIUS".equals(template.getConfigCategoryId()) && !"TACACS+".equals(template.getConfigCategoryId())) {
			return;
		}
		if(Utils.isEmpty(template.getConfigItems())) {
			return;
		}
		
		String protocol = "2";
		if("TACACS+".equals(template.getConfigCategoryId())) {
			protocol = "1";
		}
		
		// Group names come from the dasGroupName column of the first dasGroupEntry item; the set
		// removes duplicates, so names "a", "a", "b" give two names.
		Set<String> groupNames = Sets.newHashSet();
		for(ConfigItem configItem : template.getConfigItems()) {
			if("dasGroupEntry".equals(configItem.getName())){
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if(relationalOids == null) {
					continue;
				}
				
				if(Utils.isEmpty(relationalOids.getConfigItems())) {
					continue;
				}
				
				for(RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
					if(Utils.isEmpty(relConfigItem.getValues())) {
						continue;
					}
					if("dasGroupName".equals(relConfigItem.getName()) ) {
						groupNames = Sets.newHashSet(relConfigItem.getValues());
						break;
					}
				}
				break;
			}
		}
		
		if(Utils.isEmpty(groupNames)) {
			return;
		}
		List<String> protocols = Lists.newArrayList();
		// One protocol code per distinct group name, so the protocol column ends up the same
		// length as the rewritten name column.
		for(int i=0;i<groupNames.size();i++) {
			protocols.add(protocol);
		}
		
		for(ConfigItem configItem : template.getConfigItems()) {
			if(!"dasGroupEntry".equals(configItem.getName())){
				continue;
			}
			
			ItemRelationalOids relationalOids = configItem.getRelationalOids();
			if(relationalOids == null) {
				continue;
			}
			
			if(Utils.isEmpty(relationalOids.getConfigItems())) {
				continue;
			}
			
			for(RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
				if(Utils.isEmpty(relConfigItem.getValues())) {
					continue;
				}
				// Only columns that already hold values are replaced; a protocol column with no
				// values stays empty even when names exist.
				if("dasGroupProtocol".equals(relConfigItem.getName())) {
					relConfigItem.setValues(protocols);
					continue;
				}else if("dasGroupName".equals(relConfigItem.getName())) {
					// The name column is replaced with the deduplicated names in HashSet iteration
					// order, which can differ from the input order; every protocol row holds the
					// same code, so the rows stay aligned.
					relConfigItem.setValues(Lists.newArrayList(groupNames));
				}
			}
			break;
		}
		
	}
	
	/**
	 * Merges the Date, Time and Time Zone inputs into one colon-separated hex string stored on the
	 * Time Zone item with NORMALHEX type. It also rewrites the dTimeSummerTime columns, except the
	 * offset, into hex. The Date and Time items are removed from the template.
	 */
	private static void transformTimeZoneTemplate(ConfigurationTemplate template) {
		if(!"TimeSettings".equals(template.getConfigCategoryId()) && !"TimeAndSNTP".equals(template.getConfigCategoryId())) {
			return;
		}
		if(Utils.isEmpty(template.getConfigItems())) {
			return;
		}
		
		List<String> itemNames = Lists.newArrayList();
		itemNames.add("Date");
		itemNames.add("Time");
		itemNames.add("Time Zone");
		
		Map<String, String> itemOfValueMap = Maps.newHashMap();
		
		// An iterator is used so Date and Time can be removed during the scan; Time Zone stays
		// because it receives the combined value.
		Iterator<ConfigItem> iterator = template.getConfigItems().iterator();  
		
		while(iterator.hasNext()) {
			ConfigItem item = iterator.next();
			String name = item.getName();
			if(itemNames.contains(name)) {
				itemOfValueMap.put(name, item.getValue());
				if("Date".equals(name) || "Time".equals(name)) {
					iterator.remove();
				}
			}
		}
		
		StringBuilder finalValue = new StringBuilder();
		
		// The position in itemNames decides the format (0 Date, 1 Time, 2 Time Zone), and the
		// parts are appended in that order; an empty input skips its part.
		for(int i = 0;i<itemNames.size();i++) {
			String value = itemOfValueMap.get(itemNames.get(i));
			if(Utils.isEmpty(value)) {
				continue;
			}
			if(i == 0) {
				// Date needs three slash-separated fields. The third is written as four hex digits
				// split into two pairs, then the second and first fields follow in unpadded hex;
				// "9/4/300" gives "12c", padded to "012c", and ends as "01:2c:4:9".
				String[] values = value.split("\\/");
				if(values.length != 3) {
					continue;
				}
				
				String hexs = Integer.toHexString(Integer.valueOf(values[2]));
				String newHexs = "";
				if(hexs.length() < 4) {
					int sub = 4 - hexs.toCharArray().length;
					for(int j = 0;j<sub;j++) {
						newHexs = newHexs + "0";
					}
					newHexs = newHexs + hexs.toString();
				}else {
					newHexs = hexs;
				}
				
				char[] newHexChars = newHexs.toCharArray();
				for(int j = 0;j<newHexChars.length;j++){
					finalValue.append(newHexChars[j]);
					if(j==1) {
						finalValue.append(":");
					}
				}
				
				finalValue.append(":");
				finalValue.append(Integer.toHexString(Integer.valueOf(values[1])));
				finalValue.append(":");
				finalValue.append(Integer.toHexString(Integer.valueOf(values[0])));
			} else if( i == 1) {
				// The leading colon is written before the field-count check. Each field becomes
				// unpadded hex and ":00" is appended, so "13:5:30" adds ":d:5:1e:00".
				finalValue.append(":");
				String[] values = value.split("\\:");
				if(values.length != 3) {
					continue;
				}
				finalValue.append(Integer.toHexString(Integer.valueOf(values[0]))); //hour
				finalValue.append(":");
				finalValue.append(Integer.toHexString(Integer.valueOf(values[1])));//minutes
				finalValue.append(":");
				finalValue.append(Integer.toHexString(Integer.valueOf(values[2])));//seconds
				finalValue.append(":00");
			} else if(i==2) {
				// Config names containing the listed marker get no time zone part at all.
				if(template.getConfigName().contains("DIS_200G_12PS-PSW")) {
					continue;
				}
				finalValue.append(":");
				String[] values = value.split("\\:");
				if(values.length != 2) {
					continue;
				}
				String temp = values[0];
				if(!Utils.isEmpty(temp)) {
					String symbol = "";
					// 43 and 45 are the character codes of '+' and '-', so "+8:30" adds
					// ":2b:8:1e". Without a sign, no sign byte is written but its colon still is,
					// giving "::8:1e".
					if(temp.contains("+")) {
						finalValue.append(Integer.toHexString(43));
						symbol = "+";
					} else if (temp.contains("-")) {
						finalValue.append(Integer.toHexString(45));
						symbol = "-";
					}
					finalValue.append(":"); // hour 
					
					temp = temp.replace(symbol, "") ;
					
					finalValue.append(Integer.toHexString(Integer.valueOf(temp)));
				}
				finalValue.append(":"); //minutes
				finalValue.append(Integer.toHexString(Integer.valueOf(values[1])));
			}
		}
		// Only the Time Zone item receives the combined string; it is set even when the string is
		// empty, and its type always becomes NORMALHEX.
		for(ConfigItem configItem : template.getConfigItems()) {
			if("Time Zone".equalsIgnoreCase(configItem.getName())) {

				configItem.setValue(finalValue.toString());
				configItem.setValueType(OIDDataTypeEnum.NORMALHEX.getType());
			}else if("dTimeSummerTime".equalsIgnoreCase(configItem.getName())) {
				ItemRelationalOids relationalOids = configItem.getRelationalOids();
				if(relationalOids == null) {
					continue;
				}
				if(Utils.isEmpty(relationalOids.getConfigItems())) {
					continue;
				}
				
				for(RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
					// The offset column is left in its entered form.
					if("dTimeSummerTimeOffset".equalsIgnoreCase(relConfigItem.getName())) {
						continue;
					}
					// The first entry of the values list is used, or the single value when the
					// list is empty.
					if(Utils.isEmpty(relConfigItem.getValues()) && Utils.isEmpty(relConfigItem.getValue())) {
						continue;
					}
					StringBuilder sb = new StringBuilder();
					String relvalue = Utils.isEmpty(relConfigItem.getValues()) ? relConfigItem.getValue() : relConfigItem.getValues().get(0);
					if(Utils.isEmpty(relvalue)) {
						continue;
					}
					String[] temps = relvalue.split("\\:");
					// Fields up to 0xff give one hex group; values from 256 to 65535 are padded to
					// four digits and split into two pairs, each followed by a colon. So
					// "300:3:15" becomes "01:2c:3:f".
					for(int i = 0;i<temps.length;i++) {//23:07:21
						String subValue = Integer.toHexString(Integer.valueOf(temps[i]));
						if(subValue.length() > 2) {
							//pad to four hex digits
							if(subValue.length() <4) {
								subValue =  "0" + subValue;
							}
							sb.append(subValue.substring(0, 2));
							sb.append(":");
							sb.append(subValue.substring(2,4));
							sb.append(":");
						} else {
							sb.append(subValue);
							if(i != temps.length -1) {
								sb.append(":");
							}
						}
					}
					
					// The values list is replaced by a single-element list, so only the first
					// row's value remains.
					relConfigItem.setValues(Lists.newArrayList(sb.toString()));
					relConfigItem.setValueType(OIDDataTypeEnum.NORMALHEX.getType());
				}
			}
		}
	}
	
	/**
	 * For 802.1QVLAN, every item with relational columns has its egress ports widened, row by row,
	 * to include its untagged ports.
	 */
	private static void transformQvlanTemplate(ConfigurationTemplate template) {
		if(!"802.1QVLAN".equals(template.getConfigCategoryId())) {
			return;
		}
		
		if(Utils.isEmpty(template.getConfigItems())) {
			return;
		}
		
		for(ConfigItem configItem : template.getConfigItems()) {
			if(configItem.getRelationalOids() == null) {
				continue;
			}
			if(Utils.isEmpty(configItem.getRelationalOids().getConfigItems())) {
				continue;
			}
			
			List<RelationalConfigItem> items = configItem.getRelationalOids().getConfigItems();
			List<String> egressPorts = Lists.newArrayList();
			List<String> untaggedPorts = Lists.newArrayList();
			for(RelationalConfigItem realConfigItem :items) {
				if("dot1qVlanStaticEgressPorts".equals(realConfigItem.getName())) {
					egressPorts = realConfigItem.getValues();
				}else if("dot1qVlanStaticUntaggedPorts".equals(realConfigItem.getName())) {
					untaggedPorts = realConfigItem.getValues();
				}
			}
			
			if(Utils.isEmpty(egressPorts) || Utils.isEmpty(untaggedPorts)) {
				continue;
			}
			
			List<String> newEgressPorts = Lists.newArrayList();
			for(int i = 0;i<egressPorts.size();i++) {
				// Rows are paired by index, so the untagged list must be at least as long as the
				// egress list. "1,2" with "2,3" yields the set 1, 2, 3, joined in HashSet order
				// with the duplicate collapsed.
				List<String> itemEgress = Arrays.asList(egressPorts.get(i).split(","));
				List<String> itemUntagged = Arrays.asList(untaggedPorts.get(i).split(","));
				Set<String> result = Sets.newHashSet(itemEgress);
				result.addAll(Sets.newHashSet(itemUntagged));
				newEgressPorts.add(String.join(",", result));
			}
			
			for(RelationalConfigItem realConfigItem :items) {
				if("dot1qVlanStaticEgressPorts".equals(realConfigItem.getName())) {
					// Only the first egress column is replaced; the untagged column keeps its
					// values.
					realConfigItem.setValues(newEgressPorts);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns "Multiple" as soon as any item's valueType contains "Table" (case-sensitive),
	 * otherwise "SingleNode", including for a null or empty list.
	 */
	private static String determineTemplateType(ConfigurationTemplate template) {
		String templateType = "SingleNode";
		List<ConfigItem> configItems = template.getConfigItems();
		if(Utils.isEmpty(configItems)) {
			return templateType;
		}
		
		for(ConfigItem configItem : configItems) {
			if(Utils.isEmpty(configItem.getValueType())) {
				continue;
			}
			if(configItem.getValueType().contains("Table")) {
				templateType = "Multiple";
				break;
			}
		}
		return templateType;
	}
	
	/**
	 * Fills empty values on top-level items and relational columns from profile inputs keyed by
	 * name; values already present are never overwritten.
	 */
	private static void fillMultipleVaule(ConfigurationTemplate template) {
		List<ConfigProfile> profiles = template.getProfiles();
		
		if(Utils.isEmpty(profiles)) {
			return;
		}
		Map<String, String> itemVauleMap = Maps.newHashMap();
		// Profiles are read in order, so a later profile's value for the same name replaces an
		// earlier one. A group with null configs contributes its own value; a group with a
		// non-empty nested list contributes each nested value instead.
		for(ConfigProfile profile : profiles) {
			for(ItemValues itemValues : profile.getConfigs()) {
				if(itemValues.getConfigs() == null && !Utils.isEmpty(itemValues.getValue())) {
					itemVauleMap.put(itemValues.getName(), itemValues.getValue());
				}else if(!Utils.isEmpty(itemValues.getConfigs())){
					for(ItemValue itemValue : itemValues.getConfigs()) {
						if(Utils.isEmpty(itemValue.getValue())) {
							continue;
						}
						itemVauleMap.put(itemValue.getName(), itemValue.getValue());
					}
				}
			}
		}
		
		for(ConfigItem configItem : template.getConfigItems()) {
			ItemRelationalOids relationalOids = configItem.getRelationalOids();
			if(relationalOids != null && !Utils.isEmpty(relationalOids.getConfigItems())) {
				// Relational columns receive the profile input in their single value field, not in
				// their values list.
				for(RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
					if(!Utils.isEmpty(relConfigItem.getValue())) {
						continue;
					}
					if(!itemVauleMap.containsKey(relConfigItem.getName())) {
						continue;
					}
					String value = itemVauleMap.get(relConfigItem.getName());
					if(Utils.isEmpty(value)) {
						continue;
					}
					
					relConfigItem.setValue(value);
				}
			}else {
				if(!Utils.isEmpty(configItem.getValue())) {
					continue;
				}
				if(!itemVauleMap.containsKey(configItem.getName())) {
					continue;
				}
				String value = itemVauleMap.get(configItem.getName());
				if(Utils.isEmpty(value)) {
					continue;
				}
				configItem.setValue(value);
			}
		}
	}
	
	/**
	 * transform the config item oid, according to indexMethod
	 * @param template
	 */
	public static void transformConfigItemOID(ConfigurationTemplate template) {
		List<ConfigItem> configItems = template.getConfigItems();
		for(ConfigItem configItem : configItems) {
			if(configItem.getRelationalOids() == null) {
				continue;
			}
			String indexMethod = "Append";
			List<RelationalConfigItem> relationalConfigItems = configItem.getRelationalOids().getConfigItems();
			if("Order".equalsIgnoreCase(indexMethod)) {
				int index = 1;
				for(RelationalConfigItem relationalConfigItem :relationalConfigItems){
					if(Utils.isEmpty(relationalConfigItem.getOid())) {
						continue;
					}
					relationalConfigItem.setOid(relationalConfigItem.getOid() + "."+ index);
					index++;
				}
			}
			
			if(indexMethod.contains("Append")) {
				// Twenty slots indexed by column position keep the index parts in column order;
				// index columns that carry a value must therefore be among the first twenty
				// columns, or set fails.
				List<String> indexItems = Lists.newArrayList();
				
				for(int i=0;i<20;i++) {
					indexItems.add("");
				}
				
				int indexSuffix = -1;
				for(RelationalConfigItem relConfigItem : relationalConfigItems) {
					indexSuffix++;
					// Only index columns that carry a value contribute, and the encoding is chosen
					// from their valueType.
					if(Boolean.TRUE.equals(relConfigItem.getIsIndex()) && !Utils.isEmpty(relConfigItem.getValue())) {
						String oidMethod = "NA";
						// "StringIPAddress", which also contains "STRING", is matched before the
						// other string types, so IP values take the Count+IpAddress path.
						if(relConfigItem.getValueType().toUpperCase().contains("INTEGER")) {
							oidMethod = "NA";
						}else if("StringIPAddress".equals(relConfigItem.getValueType())) {
							oidMethod = "Count+IpAddress";
						}else if(relConfigItem.getValueType().toUpperCase().contains("STRING")) {
							oidMethod = "Count+Ascii";
						}else if("MacAddress".equals(relConfigItem.getValueType())) {
							oidMethod = "Mac";
						}
						if("NA".equalsIgnoreCase(oidMethod)) {
							indexItems.set(indexSuffix, relConfigItem.getValue());
						}
						
						if("Count+Ascii".equalsIgnoreCase(oidMethod)) {
							StringBuilder countAscIIValue = new StringBuilder();
							// A string index is written as its length followed by each character
							// code, so "ab" becomes "2.97.98".
							countAscIIValue.append(relConfigItem.getValue().length()).append(".");
							char[] chars = relConfigItem.getValue().toCharArray();
							for(int i = 0;i<chars.length;i++) {
								if(i != chars.length-1) {
									countAscIIValue.append((int)chars[i]).append(".");
								}else {
									countAscIIValue.append((int)chars[i]);
								}
							}
							indexItems.set(indexSuffix, countAscIIValue.toString());
						}
						
						if("Count+IpAddress".equalsIgnoreCase(oidMethod)) {
							indexItems.set(indexSuffix, "4."+relConfigItem.getValue());
						}
						
						if("Mac".equalsIgnoreCase(oidMethod)) {
							StringBuilder sb = new StringBuilder();
							String relvalue = relConfigItem.getValue();
							String[] temps = relvalue.split("\\:");
							// Each colon-separated MAC group is converted from hex to decimal, so
							// "00:1a:ff" becomes "0.26.255".
							for(int i = 0;i<temps.length;i++) {
								//hex to decimal
								sb.append(Integer.parseInt(temps[i], 16));
								if(i != temps.length -1) {
									sb.append(".");
								}
							}
							indexItems.set(indexSuffix, sb.toString());
						}
					}
				}
				
				if(Utils.isEmpty(indexItems)) {
					continue;
				}
				StringBuilder index = new StringBuilder();
				// Empty slots are skipped and each part gets a leading dot, so slots "5" and
				// "2.97.98" give ".5.2.97.98". If no index column has a value, the suffix is empty
				// and the OIDs stay unchanged.
				for(String subItem : indexItems) {
					if(Utils.isEmpty(subItem)) {
						continue;
					}
					index.append("." + subItem );
				}
				Iterator<RelationalConfigItem> it = relationalConfigItems.iterator();			
				while(it.hasNext()) {
					RelationalConfigItem relConfigItem = it.next();
					// N and R columns are removed from the list; all remaining columns get the
					// same suffix, including the index columns themselves.
					if("N".equals(relConfigItem.getAccess()) || "R".equals(relConfigItem.getAccess())) {
						it.remove();
					} 
					relConfigItem.setOid(relConfigItem.getOid() + index.toString());
				}
			}
		}
	}
	
	/**
	 * Builds the profile map by the same rules as fillMultipleVaule. Items with their own value
	 * are encoded without a lookup; empty items take the profile value and are then encoded. Items
	 * left without a value keep their original valueType.
	 */
	private static void fillSingleNodeVaule(ConfigurationTemplate template) {
		Map<String, String> itemVauleMap = Maps.newHashMap();
		if(!Utils.isEmpty(template.getProfiles())) {
			for(ConfigProfile profile : template.getProfiles()) {
				for(ItemValues itemValues : profile.getConfigs()) {
					if(itemValues.getConfigs() == null && !Utils.isEmpty(itemValues.getValue())) {
						itemVauleMap.put(itemValues.getName(), itemValues.getValue());
					}else if(!Utils.isEmpty(itemValues.getConfigs())){
						for(ItemValue itemValue : itemValues.getConfigs()) {
							if(Utils.isEmpty(itemValue.getValue())) {
								continue;
							}
							itemVauleMap.put(itemValue.getName(), itemValue.getValue());
						}
					}
				}
			}
		}
		
		for(ConfigItem configItem : template.getConfigItems()) {
			if(!Utils.isEmpty(configItem.getValue())) {
				transformConfigItem(configItem);
				continue;
			}
			String value = itemVauleMap.get(configItem.getName()); //input value
			if(!Utils.isEmpty(value)) {
				configItem.setValue(value);
				transformConfigItem(configItem);
			}
		}
	}
	
	/**
	 * Converts the entered valueType to an OIDDataTypeEnum type and reformats the value to match;
	 * "enumeration" changes only the type, and other types are left as they are.
	 */
	private static void transformConfigItem(ConfigItem configItem) {
		if("enumeration".equals(configItem.getValueType())) {
			configItem.setValueType(OIDDataTypeEnum.INTEGER32.getType());
		}else if("MacAddress".equals(configItem.getValueType())) {
			configItem.setValueType(OIDDataTypeEnum.OCTETSTRING.getType());
			if(!Utils.isEmpty(configItem.getValue())) {
				StringBuilder sb = new StringBuilder();
				char[] chars = configItem.getValue().toCharArray();
				for(int i = 0;i<chars.length;i++) {
					// A separator goes before every even index after the first, so "001122"
					// becomes "00:11:22".
					if(i > 0 && i % 2 == 0) {
						sb.append(":");
					}
					sb.append(chars[i]);
				}
				configItem.setValue(sb.toString());
			}
		}else if("BITS".equals(configItem.getValueType())) {
			configItem.setValueType(OIDDataTypeEnum.OCTETSTRING.getType());
			if(!Utils.isEmpty(configItem.getValue())) {
				StringBuilder sb = new StringBuilder();
				char[] chars = configItem.getValue().toCharArray();
				for(int i = 0; i < chars.length; i++) {
					// Only hex digits are kept, so "0x1F-0a" becomes "01F0a".
					if((chars[i] >= '0' && chars[i] <= '9') || (chars[i] >= 'a' && chars[i] <= 'f') || (chars[i] >= 'A' && chars[i] <= 'F')) {
						sb.append(chars[i]);
					}
				}
				configItem.setValue(sb.toString());
			}
		}else if("IPAddressHex".equals(configItem.getValueType())) {
			configItem.setValueType(OIDDataTypeEnum.IPADDRESSHEX.getType());
			if(!Utils.isEmpty(configItem.getValue())) {
				StringBuilder sb = new StringBuilder();
				String[] temp = configItem.getValue().split("\\.");
				for(int i = 0;i<temp.length;i++){
					sb.append(Integer.toHexString(Integer.valueOf(temp[i])));
					if(i < temp.length -1) {
						sb.append(":");
					}
				}
				configItem.setValue(sb.toString());
			}
		}else if("Ipv6Address".equals(configItem.getValueType())) {
			configItem.setValueType(OIDDataTypeEnum.IPV6ADDRESS.getType());
			if(!Utils.isEmpty(configItem.getValue())) {
				StringBuilder sb = new StringBuilder();
				// Each colon-separated part is parsed as hex, and empty parts of a compressed
				// address are kept empty.
				String[] temp = configItem.getValue().split("\\:", -1);
				for(int i = 0;i<temp.length;i++){
					// Leading zeros of each group are dropped, so "fe80::0001" becomes "fe80::1";
					// the -1 limit keeps trailing empty groups.
					sb.append(temp[i].isEmpty() ? "" : Integer.toHexString(Integer.parseInt(temp[i], 16)));
					if(i < temp.length -1) {
						sb.append(":");
					}
				}
				configItem.setValue(sb.toString());
			}
		}
	}
	
	/**
	 * Stores a backup file name on each device, in the form
	 * "<yyyy-MM-dd_HH-mm-ss>_<ip>_<moduleType><suffix>". The task's execute time, shifted by
	 * timeZoneInterval minutes through Utils, is the same for every device.
	 */
	public static void fillBackupFileName(List<ConfigDevice> devices, ConfigTask configTask,int timeZoneInterval) {
		Date executeTime = Utils.convertString2Date(configTask.getExecuteTime());
		executeTime = Utils.convertTimeByMinuteInterval(executeTime, timeZoneInterval);
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		
		for(ConfigDevice device : devices) {
			String suffix = sysObejectOfSuffixMap.get(device.getSysObjectId());
			if(Utils.isEmpty(suffix)) {
				suffix = ".cfg";
			}
			String deviceIp = device.getDeviceIp() + "_";
			// For this module type the IP segment, including its underscore, is left out.
			if("DWL-8500AP".equals(device.getModuleType())) {
				deviceIp = "";
			}
			String uploadFileName = bartDateFormat.format(executeTime).toString() + "_" + deviceIp + device.getModuleType() + suffix;
			// Slashes anywhere in the name become underscores, so module type "A/B" yields
			// "..._A_B.cfg".
			if(uploadFileName.contains("/")) {
				uploadFileName = uploadFileName.replace("/", "_");
			}
			device.setFileName(uploadFileName);
		}
	}
	
	/**
	 * Single-device form that returns the name instead of storing it, built by the same rules.
	 */
	public static String fillBackupFileName(ConfigDevice device, String executeTime,int timeZoneInterval) {
		Date executeDate = Utils.convertString2Date(executeTime);
		executeDate = Utils.convertTimeByMinuteInterval(executeDate, timeZoneInterval);
		
		SimpleDateFormat bartDateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss");
		String suffix = sysObejectOfSuffixMap.get(device.getSysObjectId());
		if(Utils.isEmpty(suffix)) {
			suffix = ".cfg";
		}
		String deviceIp = device.getDeviceIp() + "_";
		if("DWL-8500AP".equals(device.getModuleType())) {
			deviceIp = "";
		}
		String uploadFileName = bartDateFormat.format(executeDate).toString() + "_" + deviceIp + device.getModuleType() + suffix;
		if(uploadFileName.contains("/")) {
			uploadFileName = uploadFileName.replace("/", "_");
		}
		return uploadFileName;
	}
	
	/**
	 * Writes the probe IP into the first item whose name ends with ServerAddress or
	 * trapManagerIpAddress, checking each top-level item before its columns, and returns after
	 * that one write, so later matches keep their values.
	 */
	public static void fillProbeIp2ConfigTemplate(ConfigurationTemplate backupConfigTemplate, String probeIp) {
		if(Utils.isEmpty(backupConfigTemplate.getConfigItems())) {
			log.error("configItems of config Template is empty!");
			return;
		}
		for(ConfigItem configItem : backupConfigTemplate.getConfigItems()) {
			if(!Utils.isEmpty(configItem.getName()) && (configItem.getName().endsWith("ServerAddress") || configItem.getName().endsWith("trapManagerIpAddress"))) {
				configItem.setValue(probeIp);
				return;
			}
			ItemRelationalOids relationalOids = configItem.getRelationalOids();
			if(relationalOids != null && !Utils.isEmpty(relationalOids.getConfigItems())) {
				for(RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
					if(Utils.isEmpty(relConfigItem.getName())) {
						continue;
					}
					if (relConfigItem.getName().endsWith("ServerAddress") || relConfigItem.getName().endsWith("trapManagerIpAddress")) {
						relConfigItem.setValue(probeIp);
						return;
					}
				}
			}
		}
	}
	
	/**
	 * get latest config items value from current device config
	 * @param template
	 * @param newTemplate
	 * @return
	 */
	public static ConfigurationTemplate fillNewestConfigItemValue(ConfigurationTemplate template,
			ConfigurationTemplate newTemplate) {
		// Returns newTemplate untouched when either side has no items; otherwise it is filled in
		// place and returned.
		if(Utils.isEmpty(template.getConfigItems()) || newTemplate == null || Utils.isEmpty(newTemplate.getConfigItems())) {
			return newTemplate;
		}
		// Keys are "name#componentType", so the same name under different component types is kept
		// apart; when a scalar and a column share a key, the later one in the list wins.
		Map<String, String> item2ValueMap = Maps.newHashMap();
		String key = "";
		for(ConfigItem configItem : template.getConfigItems()) {
			if(configItem.getRelationalOids() != null && !Utils.isEmpty(configItem.getRelationalOids().getConfigItems())) {
				for(RelationalConfigItem realConfigItem : configItem.getRelationalOids().getConfigItems()) {
					if(Utils.isEmpty(realConfigItem.getValue())) {
						continue;
					}
					key = realConfigItem.getName() + "#" + realConfigItem.getComponentType();
					item2ValueMap.put(key, realConfigItem.getValue());
				}
			}else {
				if(Utils.isEmpty(configItem.getValue())) {
					continue;
				}
				key = configItem.getName() + "#" + configItem.getComponentType();
				item2ValueMap.put(key, configItem.getValue());
			}
		}
		
		for(ConfigItem configItem : newTemplate.getConfigItems()) {
			if(configItem.getRelationalOids() != null && !Utils.isEmpty(configItem.getRelationalOids().getConfigItems())) {
				for(RelationalConfigItem realConfigItem : configItem.getRelationalOids().getConfigItems()) {
					// In newTemplate, columns are overwritten only if they already hold a value,
					// while top-level items are overwritten whether or not they were empty.
					if(Utils.isEmpty(realConfigItem.getValue())) {
						continue;
					}
					key = realConfigItem.getName() + "#" + realConfigItem.getComponentType();
					String value = item2ValueMap.get(key);
					if(Utils.isEmpty(value)) {
						continue;
					}
					realConfigItem.setValue(value);
				}
			}else {
				key = configItem.getName() + "#" + configItem.getComponentType();
				String value = item2ValueMap.get(key);
				if(Utils.isEmpty(value)) {
					continue;
				}
				configItem.setValue(value);
			}
		}
		
		return newTemplate;
	}
	
	/**
	 * fill configuration value from current config template to config category, if config category exist in config template
	 * @param configCategory
	 * @param template
	 */
	public static void fillConfigCategoryItems(ConfigurationCategory configCategory, ConfigurationTemplate template){
		// Copies category values into template items with the same "name#componentType" key,
		// translating enum display names to enum values. It then trims Telnet/HTTP items and
		// prunes profiles by the Enable or Disable state that was found.
		Map<String, String> configValueMap = Maps.newHashMap();
		if(Utils.isEmpty(configCategory.getConfigItems()) || template == null) {
			return;
		}
		
		String key = "";
		String function = "";
		for(ConfigItem configItem : configCategory.getConfigItems()){
			ItemRelationalOids relationalOids = configItem.getRelationalOids();
			if(relationalOids != null && !Utils.isEmpty(relationalOids.getConfigItems())) {
				for(RelationalConfigItem relConfigItem :  relationalOids.getConfigItems()) {
					key = relConfigItem.getName() + "#" + relConfigItem.getComponentType();
					// Null values are stored too, and containsKey below still matches them, so a
					// category item without a value sets the matching template value to null.
					configValueMap.put(key, relConfigItem.getValue());
					// function ends up holding the last Enable or Disable value seen across all
					// items and columns.
					if("Enable".equals(relConfigItem.getValue()) || "Disable".equals(relConfigItem.getValue())) {
						function = relConfigItem.getValue();
					}
				}
			}else {
				key = configItem.getName() + "#" + configItem.getComponentType();
				configValueMap.put(key, configItem.getValue());
				
				if("Enable".equals(configItem.getValue()) || "Disable".equals(configItem.getValue())) {
					function = configItem.getValue();
				}
			}
		}
		
		for(ConfigItem configItem : template.getConfigItems()){
			ItemRelationalOids relationalOids = configItem.getRelationalOids();
			if(relationalOids != null && !Utils.isEmpty(relationalOids.getConfigItems())) {
				for(RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
					key = relConfigItem.getName() + "#" + relConfigItem.getComponentType();
					if(!configValueMap.containsKey(key)) {
						continue;
					}
					String value = transformConfigValue(configValueMap.get(key),relConfigItem.getEnumValues());
					relConfigItem.setValue(value);
				}
			}else {
				key = configItem.getName() + "#" + configItem.getComponentType();
				if(!configValueMap.containsKey(key)) {
					continue;
				}
				String value = transformConfigValue(configValueMap.get(key),configItem.getEnumValues());
				configItem.setValue(value);
			}
		}
		//remove port items in telnet and http config item
		removePortConfigItem(Lists.newArrayList(template));
		
		if(Utils.isEmpty(template.getProfiles()) || Utils.isEmpty(function)) {
			return;
		}
		
		Iterator<ConfigProfile> it =  template.getProfiles().iterator();
		// With Enable, profiles whose lowercased function contains "off" are removed; with
		// Disable, those containing "on" are removed.
		String oppositeFunction = "Enable".equals(function)?"OFF":"ON"; 
		while (it.hasNext()) {
			ConfigProfile profile = it.next();
			String profilefunction = profile.getFunction().toLowerCase();
			if(Utils.isEmpty(profilefunction) || Utils.isEmpty(profilefunction)) {
				continue;
			}
			if(profilefunction.contains(oppositeFunction.toLowerCase())) {
				it.remove();
			}
		}
	}
	
	/**
	 * For Telnet and HTTP templates: if the last item whose value matches one of its enum values
	 * resolves to the name "Disable", the item list is cut down to only the enum-matched items.
	 * Otherwise the template is left as it is.
	 */
	public static void removePortConfigItem(List<ConfigurationTemplate> templates) {
		for(ConfigurationTemplate template : templates) {
			if(!"Telnet".equals(template.getConfigCategoryId()) && !"HTTP".equals(template.getConfigCategoryId())){
				continue;
			}
			List<ConfigItem> configItems = Lists.newArrayList();
			String function = "";
			for(ConfigItem configItem:template.getConfigItems()) {
				List<OIDEnumValue> enumValues = configItem.getEnumValues();
				if(Utils.isEmpty(enumValues)) {
					continue;
				}
				for(OIDEnumValue value: enumValues) {
					// An item whose value matches several enum entries is added once per match.
					if(value.getValue().equals(configItem.getValue())) {
						function = value.getName();
						configItems.add(configItem);
					}
				}
			}
			
			if(!"Disable".equals(function)) {
				continue;
			}
			template.setConfigItems(configItems);
		}
	}
	
	/**
	 * Maps a display name to its enum value; the input comes back unchanged when there is no enum
	 * list or no name matches.
	 */
	public static String transformConfigValue(String value, List<OIDEnumValue> enumValues) {
		if(Utils.isEmpty(enumValues)) {
			return value;
		}
		
		for(OIDEnumValue enumValue: enumValues) {
			if(enumValue.getName().equals(value)) {
				return enumValue.getValue();
			}
		}
		return value;
	}
	
    /**
     * Makes sure each table column has a values list: an existing non-empty list is kept,
     * otherwise the single value is wrapped, otherwise an empty list is set.
     */
    public static void fillConfigItemTableValues(ConfigItem configItem) {
        if(configItem.getRelationalOids() == null || Utils.isEmpty(configItem.getRelationalOids().getConfigItems())) {
        	return;
        }
        
        List<RelationalConfigItem> items = configItem.getRelationalOids().getConfigItems();
        for(RelationalConfigItem realConfigItem : items) {
        	if(!Utils.isEmpty(realConfigItem.getValues())) {
        		continue;
        	}
        	if(!Utils.isEmpty(realConfigItem.getValue())) {
        		realConfigItem.setValues(Lists.newArrayList(realConfigItem.getValue()));
        	}else {
        		realConfigItem.setValues(Lists.newArrayList());
        	}
        }
    }
    
    /**
     * transform to customTemplate, which will show item one by one 
     * @param template
     * @return
     */
    public static CustomTemplateDTO transformCostomTemplateDTO(ConfigurationTemplate template) {
        // Flattens the template into CustomItems: a scalar item gives one entry holding its single
        // value, and each relational column gives an entry named "parent.column" holding its
        // values list.
        CustomTemplateDTO templateDTO = new CustomTemplateDTO();
        templateDTO.setConfigId(template.getConfigId());
        templateDTO.setConfigCategory(template.getConfigCategory());
        templateDTO.setConfigCategoryId(template.getConfigCategoryId());
        
        List<CustomItem> customItems = Lists.newArrayList();
        boolean table = false;
        for(ConfigItem configItem : template.getConfigItems()) {
            // The flag turns true if any item's componentType is "table" (case-insensitive), but
            // it is copied to the DTO only for the Syslog and Trap categories.
            if("table".equalsIgnoreCase(configItem.getComponentType())) {
                table = true;
            }
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            String name = configItem.getName();
            if(relationalOids == null) {
                CustomItem newItem = new CustomItem();
                newItem.setName(name);
                newItem.setValues(Lists.newArrayList(configItem.getValue()));
                newItem.setEnumValues(configItem.getEnumValues());
                newItem.setErrorMsg(configItem.getErrorMsg());
                customItems.add(newItem);
                continue;
            }
            
            List<RelationalConfigItem> realItems = relationalOids.getConfigItems();
            for(RelationalConfigItem realationItem : realItems) {
                CustomItem newItem = new CustomItem();
                newItem.setName(name +"." + realationItem.getName());
                newItem.setValues(realationItem.getValues());
                newItem.setEnumValues(realationItem.getEnumValues());
                newItem.setErrorMsg(realationItem.getErrorMsg());
                customItems.add(newItem);
            }

        }
        
        /*
         *     DGS_1210_28
               DIS_200G_A1
               DGS_1210_24P
               DGS_1210_GX
               DGS_1100_C1
               DGS_1100V2_A1
               DES_1210_28_A1
               DGS_1210_52MPP_E1
         */
        if("Syslog".equals(template.getConfigCategoryId()) || "Trap".equals(template.getConfigCategoryId())){
            if("Syslog".equals(template.getConfigCategoryId())) {
                // Config ids containing any of the listed markers force the flag to false for
                // Syslog.
                if(template.getConfigId().contains("DGS_1210_28")
                        || template.getConfigId().contains("DIS_200G_A1")
                        || template.getConfigId().contains("DGS_1210_24P")
                        || template.getConfigId().contains("DGS_1210_GX")
                        || template.getConfigId().contains("DGS_1100_C1")
                        || template.getConfigId().contains("DGS_1100V2_A1")
                        || template.getConfigId().contains("DES_1210_28_A1")
                        || template.getConfigId().contains("DGS_1210_52MPP_E1")
                        ) {
                    table = false;
                }
            }else if("Trap".equals(template.getConfigCategoryId()) && (template.getConfigId().contains("DAP_2690B") || template.getConfigId().contains("DAP_2690"))){
                table = false;
            }
            
            
            templateDTO.setTable(table);
        }
        
        templateDTO.setConfigItems(customItems);

        return templateDTO;
    }
    
    
    /**
     * Clears the profiles of every input template before conversion, and that change stays on the
     * input objects. Categories in customViewCategories, matched by id or by category name, use
     * the flattened custom view; the others go through the assembler with row and col layout items
     * removed.
     */
    public static List<JSONObject> convertTemplate2Json(List<ConfigurationTemplate> list, String model, List<String> customViewCategories){
        List<JSONObject> jsonObjects = Lists.newArrayList();
        for(ConfigurationTemplate config : list) {
            config.setProfiles(Lists.newArrayList());
            JSONObject jsonObject= null;
            if(customViewCategories.contains(config.getConfigCategoryId()) || customViewCategories.contains(config.getConfigCategory())) {
            	CustomTemplateDTO templateDTO = transformCostomTemplateDTO(config);
                templateDTO.setModel(model);
                templateDTO.setCustomViewConfig(true);
                templateDTO.setDescription(config.getDescription());
                jsonObject = (JSONObject)JSONObject.toJSON(templateDTO);
            }else {
                ConfigurationTemplateDTO configDto = AssemblerUtils.getConfigurationTemplateDTOAssembler().toDto(config);
                configDto.setCustomViewConfig(false);
                // layout items (row/col) should be removed
                configDto.setConfigItems(removeLayoutItems(configDto.getConfigItems()));
                jsonObject = (JSONObject)JSONObject.toJSON(configDto);
            }
            jsonObjects.add(jsonObject);
        }
        return jsonObjects;
    }
    
	public static void fillPoeStatusTemplate(ConfigurationTemplate template, Integer port, String portStatus,
			Integer portGroupIndex) {
		// For each PortCtrlEntry item, keeps only the PortGroupIndex, PortIndex and AdminMode
		// columns and removes the rest from the template's own list. A null Integer becomes the
		// text "null". AdminMode takes the enum value whose name equals portStatus, or null if
		// none does.
		for(ConfigItem configItem : template.getConfigItems()) {
            if(!"PortCtrlEntry".equalsIgnoreCase(configItem.getName())) {
                continue;
            }
            
            ItemRelationalOids relationalOids = configItem.getRelationalOids();
            if(relationalOids == null || Utils.isEmpty(relationalOids.getConfigItems())) {
                continue;
            }
            List<RelationalConfigItem> relConfigItems = Lists.newArrayList();
            Iterator<RelationalConfigItem> iterator  = relationalOids.getConfigItems().iterator();
            
            while(iterator.hasNext()) {
                RelationalConfigItem relConfigItem = iterator.next();
                if("PortGroupIndex".equals(relConfigItem.getName())){
                    relConfigItem.setValue(portGroupIndex + "");
                    relConfigItems.add(relConfigItem);
                }else if("PortIndex".equals(relConfigItem.getName())){
                    relConfigItem.setValue(port + "");
                    relConfigItems.add(relConfigItem);
                }else if("AdminMode".equals(relConfigItem.getName())){
                    Map<String, String> map = transformValueMap(relConfigItem.getEnumValues(), true);
                    relConfigItem.setValue(map.get(portStatus));
                    relConfigItems.add(relConfigItem);
                } else {
                    iterator.remove();
                }
            }
        }
	}
    
    /**
     * With nameIsKey the map goes from name to value, otherwise from value to name; values are
     * turned into strings with + "", and for a duplicate key the last entry wins.
     */
    private static Map<String, String> transformValueMap(List<OIDEnumValue> valueList, boolean nameIsKey){
        Map<String, String> map = Maps.newHashMap();
        if(Utils.isEmpty(valueList)) {
            return map;
        }
        
        for(OIDEnumValue oidEnumValue : valueList) {
            if(nameIsKey) {
                map.put(oidEnumValue.getName(), oidEnumValue.getValue() + "");
            }else {
                map.put(oidEnumValue.getValue() + "", oidEnumValue.getName());
            }
        }
        return map;      
    }
    
    /**
     * @param configDevices
     * @return k:SysObjectId , v:configDevice list
     */
    public static Map<String, List<ConfigDevice>> collectSysObjectIdOfDevices(List<ConfigDevice> configDevices) {
        // Groups devices by sysObjectId, skipping those with an empty id; each list keeps the
        // input order.
        Map<String, List<ConfigDevice>> map = Maps.newHashMap();
        for(ConfigDevice device : configDevices) {
            if(Utils.isEmpty(device.getSysObjectId())) {
                continue;
            }
            List<ConfigDevice> devices = map.get(device.getSysObjectId());
            if(Utils.isEmpty(devices)) {
                devices  = Lists.newArrayList();
            }
            devices.add(device);
            map.put(device.getSysObjectId(), devices);
        }
        return map;
    }
    
    /**
     * Replaces item display names from the map entry for the category id; names with no entry, or
     * an empty one, are kept.
     */
    public static void transormConfigItemsDisplayName(ConfigurationCategoryDTO category, Map<String, Map<String, String>> map) {
        
        if(!map.containsKey(category.getConfigCategoryId())) {
            return ;
        }
        Map<String, String> valueMaps = map.get(category.getConfigCategoryId());
        for(ConfigItem configItem : category.getConfigItems()) {
            String name = valueMaps.get(configItem.getName());
            if(Utils.isEmpty(name)) {
                continue;
            }
            configItem.setDisplayName(name);
        }
    }
    
    /**
     * Same display-name replacement for a template DTO.
     */
    public static void transormConfigItemsDisplayName(ConfigurationTemplateDTO category, Map<String, Map<String, String>> map) {
        
        if(!map.containsKey(category.getConfigCategoryId())) {
            return ;
        }
        Map<String, String> valueMaps = map.get(category.getConfigCategoryId());
        for(ConfigItem configItem : category.getConfigItems()) {
            String name = valueMaps.get(configItem.getName());
            if(Utils.isEmpty(name)) {
                continue;
            }
            configItem.setDisplayName(name);
        }
    }
    
    /**
     * Returns a new list without row and col items; a null or empty input is returned as the same
     * object.
     */
    public static List<ConfigItem> removeLayoutItems(List<ConfigItem> items){
        if(Utils.isEmpty(items)) {
            return items;
        }
        List<ConfigItem> results = Lists.newArrayList();
        for(ConfigItem item : items) {
            if("row".equals(item.getComponentType()) || "col".equals(item.getComponentType())) {
                continue;
            }
            results.add(item);
        }
        return results;
    }
    
    /**
     * Delegates with no failed messages, so no item receives an error message.
     */
    public static List<ConfigurationTemplate> enableConfigLogTemplates(List<ConfigurationTemplate> templates){
    	return enableConfigLogTemplates(templates, null);
    }
    
	/**
	 * Builds reduced copies of the templates that keep only name, enum values, component type,
	 * value and error message, attaching a parsed failure message to the item whose OID matches.
	 */
	public static List<ConfigurationTemplate> enableConfigLogTemplates(List<ConfigurationTemplate> templates,
			List<String> failedMessages) {
		List<ConfigurationTemplate> list = Lists.newArrayList();
		String errorOid = "";
		String errorMsg = "";
		if(!Utils.isEmpty(failedMessages)) {
			// Each message has the form "message:oid", and colons after the first are rejoined
			// into the OID, so "Bad value:a:b:c" gives message "Bad value" and OID "a:b:c".
			// Messages without a colon are skipped, and each later well-formed message replaces
			// the previous one, so only the last is attached.
			for(String failedMessag : failedMessages) {
				String[] temps= failedMessag.split("\\:");
				if(temps.length < 2) {
					continue;
				}
				errorMsg = temps[0];
				errorOid = temps[1];
				if(temps.length > 2) {
					for(int i = 2;i<=temps.length-1;i++) {
						errorOid = errorOid+":"+temps[i];
					}
				}
			}
		}
		for(ConfigurationTemplate template : templates) {
			ConfigurationTemplate newTemp = new ConfigurationTemplate();
			newTemp.setConfigId(template.getConfigId());
			newTemp.setConfigCategory(template.getConfigCategory());
			newTemp.setConfigCategoryId(template.getConfigCategoryId());
			List<ConfigItem> items = Lists.newArrayList();
			if(Utils.isEmpty(template.getConfigItems())) {
				// A template without items is added as the original object, not as a copy.
				list.add(template);
				continue;
			}
			for(ConfigItem configItem : template.getConfigItems()) {
				ConfigItem newItem = new ConfigItem();
				newItem.setName(configItem.getName());
				newItem.setEnumValues(configItem.getEnumValues());
				newItem.setComponentType(configItem.getComponentType());
				// A top-level item gets the error only when its OID equals the parsed OID exactly;
				// a column gets it when its OID appears anywhere inside the parsed OID.
				if(errorOid.equals(configItem.getOid())) {
					newItem.setErrorMsg(errorMsg);
				}
				newItem.setValue(configItem.getValue());
                ItemRelationalOids relationalOids = configItem.getRelationalOids();
                if(relationalOids == null || Utils.isEmpty(relationalOids.getConfigItems())) {
                	items.add(newItem);
                    continue;
                }
                List<RelationalConfigItem> relConfigItems = Lists.newArrayList();
                for(RelationalConfigItem relConfigItem : relationalOids.getConfigItems()) {
                	RelationalConfigItem newRelConfigItem = new RelationalConfigItem();
                	newRelConfigItem.setName(relConfigItem.getName());
    				newRelConfigItem.setEnumValues(relConfigItem.getEnumValues());
    				newRelConfigItem.setComponentType(relConfigItem.getComponentType());
    				if(!Utils.isEmpty(relConfigItem.getOid()) && errorOid.contains(relConfigItem.getOid())) {
    					newRelConfigItem.setErrorMsg(errorMsg);
    				}
    				// Column copies carry the values list, not the single value field.
    				newRelConfigItem.setValues(relConfigItem.getValues());
                	relConfigItems.add(newRelConfigItem);
                }
                // The relational holder from the source item is reused rather than created anew,
                // and it is given the reduced column list.
                relationalOids.setConfigItems(relConfigItems);
                newItem.setRelationalOids(relationalOids);
                items.add(newItem);
			}
			newTemp.setConfigItems(items);
			list.add(newTemp);
		}
		return list;
	}
}
