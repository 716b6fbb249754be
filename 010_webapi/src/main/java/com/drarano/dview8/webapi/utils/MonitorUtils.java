/*
 * Picks display units for monitor values, stepping by 1000 through "", K, M, G, T, P, E, Z and Y.
 * upgradeUnit(double) gives the index of one value's unit, getMonitorMaxUnit keeps the largest
 * index per key across many values, and the three-argument upgradeUnit scales and formats a single
 * value.
 */
package com.drarano.dview8.webapi.utils;

import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MonitorUtils {
	private static final Logger log = LoggerFactory.getLogger(MonitorUtils.class);
	
	/**
	 * Reports whether any template's monitorCategoryId equals categoryId ignoring case; templates
	 * without one are logged and skipped, and an empty or null list gives false.
	 */
	public static boolean hasMonitor(List<MonitorTemplate> monitorTemplates, String categoryId) {
		if(Utils.isEmpty(monitorTemplates))return false;
		
		for(MonitorTemplate template:monitorTemplates) {
			if(Utils.isEmpty(template.getMonitorCategoryId())) {
				log.error("MonitorTemplate's monitorCategoryId is empty.{}.{}", template.getMonitorTemId(),Utils.getLineInfo());
				continue;
			}
			
			if(template.getMonitorCategoryId().equalsIgnoreCase(categoryId))return true;
		}
		return false;
	}

	/**
	 * 一个监控设备的所有属性的值(总字节数)的单位选择
	 * 每个key取其值中最大的单位
	 * @param monitorValues
	 * @return
	 */
	public static Map<String, String> getMonitorMaxUnit(List<Map<String, String>> monitorValues){
		// For each map with a non-empty "key" and a numeric "value", the value's unit index is
		// compared with the unit already stored for that key and the larger is kept. Example:
		// values 512, 2048000 and 3000 for key "rx" give indexes 0, 2 and 1, so "rx" ends as "M".
		Map<String, String> outMap=new HashMap<>();
		
		Map<String, Integer> unitMap = getUnitMap();
		String[] units = {"","K","M", "G", "T", "P", "E", "Z", "Y"};
		
		if(!Utils.isEmpty(monitorValues)) {
			String unit=null;
			Integer unitInt=0;
			Integer unitIntMax=0;
			String key=null;
			String value=null;
			for(Map<String, String> monitorValue:monitorValues){
				key=monitorValue.get("key");
				value=monitorValue.get("value");
				if(Utils.isEmpty(key) || !Utils.isNumeric(value) || Utils.isEmpty(value))continue;
				
				unit=outMap.get(key);
				unit=(unit==null)?"":unit;
		    	
		    	unitIntMax=unitMap.get(unit);
		    	unitIntMax=(unitIntMax==null)?0:unitIntMax;
		    	//	单位(多个字符)往高位转换
		    	unitInt=upgradeUnit(Double.valueOf(value));
		    	if(unitInt>unitIntMax) {
		    		outMap.put(key, units[unitInt]);
		    	}
				
				// An entry whose key has no unit yet writes its own unit, which can then
				// only be "".
				if(!outMap.containsKey(key))outMap.put(key, units[unitInt]);
			}
		}
		
		return outMap;
	}

	/**
	 * 获取该值按1000进位时的单位下标
	 * @param value
	 * @return
	 */
	public static Integer upgradeUnit(double value) {
		// Divides by 1000 until the value is below 1000 or the top unit is reached: 1500000
		// becomes 1500 (index 1), then 1.5 (index 2), returning 2. Values under 1000, negatives
		// included, return 0.
		if(value < 1000) {
			return 0;
		}
		String[] units = getUnitArray();
    	int index = 0;
    	// 计算单位
    	for (; value >= 1000 && index < units.length - 1; index++,value /= 1000);
    	
		return index;
	}
	
	public static Map<String, Integer> getUnitMap(){
		Map<String, Integer> unitMap=new HashMap<>();
		unitMap.put("",0);
		unitMap.put("K", 1);
		unitMap.put("M", 2);
		unitMap.put("G", 3);
		unitMap.put("T", 4);
		unitMap.put("P", 5);
		unitMap.put("E", 6);
		unitMap.put("Z", 7);
		unitMap.put("Y", 8);

		return unitMap;
	}

	public static String[] getUnitArray(){
		String[] units = {"","K","M", "G", "T", "P", "E", "Z", "Y"};
		return units;
	}
	
	/**
	 * 指定某个值和位数，获取该值在单位转换下， 最大的单位值显示，取digit位有效数值
	 * @param value
	 * @param digit
	 * @param unit
	 * @return key: unit,value,valueMax
	 */
	public static Map<String, Object> upgradeUnit(double value, int digit, String unit) {
		Map<String, Integer> unitMap = getUnitMap();
		String[] units = getUnitArray();
		Map<String, Object> rs=new HashMap<>();
		// valueMax is the value expressed in the given unit, so 2500000 with unit "K" gives 2500;
		// an unknown or null unit leaves it unscaled.
		double valueMax = value;

		Integer unitInt = unitMap.get(unit);
		unitInt=(unitInt==null)?0:unitInt;
		
		for(int i=0;i<unitInt;i++) {
			valueMax /=1000;
		}
		
		rs.put("valueMax", valueMax);
		
    	if(value < 1000) {
    		rs.put("unit", "");
    		rs.put("value", Utils.formatDouble(value, digit));
    		return rs;
    	}
    	
    	// 计算单位
    	int index = 0;
    	for (; value >= 1000 && index < units.length - 1; index++,value /= 1000);
    	
    	rs.put("value", Utils.formatDouble(value, digit));
    	rs.put("unit", units[index]);
    	
    	//整型
    	if(digit==0) {
    		// With digit 0 the formatted value is replaced by a truncated long, so 2.5 becomes 2;
    		// values under 1000 return earlier and keep the formatted form.
    		rs.put("value", (long)value);
    	}
    	
		return rs;
    }
	
}
