/*
 * Turns the values collected for a monitor template OID into result lists.
 * buildMonResultListByOidMethod caps the values stored under the OID's path, then passes the OID
 * to dispatchOidMethod, which selects one private handler by a method name. Each handler reads
 * either the path-value map (collected values) or the index-value map (index strings), keyed by
 * the OID string, and appends derived strings to a list supplied by the caller. A handler returns
 * false when the OID string or its map entry is empty. The relational handlers turn their copy
 * objects into OIDs and route those sub-OIDs back through the dispatcher. All members are static
 * and share no state, so the only data passed between steps is the lists that callers hand in.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.model.template.MonitorTemplateOIDCopy;
import com.drarano.dview8.common.model.template.RelationalOids;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class MonitorTemplateUtils {

	/**
	 * 根据指标子项的OID方法来处理存在OID方法的其子项
	 * 
	 * @param oid OID信息结构体
	 * @param indexKeyValue 取值个数上限，为0时返回null
	 * @param oidPathValueInfos OID与OID Value的关联表
	 * @param oidIndexValueInfos OID与OID Index的关联表
	 * @return OID方法处理成功时返回处理结果，否则返回原始值列表
	 */
	public static List<String> buildMonResultListByOidMethod(MonitorTemplateOID oid, int indexKeyValue, Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		// Returns null, not an empty list, for a null OID, a zero cap or an empty map, so callers
		// must check for null before iterating.
		if (null == oid || 0 == indexKeyValue || Utils.isEmpty(oidPathValueInfos) || Utils.isEmpty(oidIndexValueInfos)) {
			return null;
		}
		String oidValue = oid.getOid();
		List<String> oidValues = oidPathValueInfos.get(oidValue);
		// Caps the fallback values, for example five stored values with indexKeyValue 3 keep the
		// first three. subList gives a view backed by the list held in oidPathValueInfos, not a
		// copy.
		if (!Utils.isEmpty(oidValues) && oidValues.size() > indexKeyValue) {
			oidValues = oidValues.subList(0, indexKeyValue);
		}

		// A fresh list is used so that handlers append into empty storage instead of into the
		// capped view of the map's list.
		List<String> list = Lists.newArrayList();
		// A successful dispatch replaces the fallback even when it added nothing, so an empty list
		// can be returned. The dispatched list is never capped by indexKeyValue. An OID with no
		// known method keeps the fallback.
		if (dispatchOidMethod(oid, indexKeyValue, list, oidPathValueInfos, oidIndexValueInfos)) {
			oidValues = list;
		}
		return oidValues;
	}
	
	/**
	 * 根据指标子项的OID方法来获取结果，当前始终返回null
	 */
	public static String getMonResultByOidMethod(MonitorTemplateOID oid, Map<String, String> monJsonObj) {
		
		return null;
	}
	
	/**
	 * Copies only name, oid, valueType and valueUnit into new MonitorTemplateOID objects, so any
	 * other field keeps its default. A null or empty input yields a new empty list rather than
	 * null, which lets callers use a single isEmpty check.
	 */
	private static List<MonitorTemplateOID> convertCopiesToOids(List<MonitorTemplateOIDCopy> copies) {
		if (Utils.isEmpty(copies)) {
			return Lists.newArrayList();
		}
		List<MonitorTemplateOID> oids = Lists.newArrayList();
		MonitorTemplateOID oid;
		for (MonitorTemplateOIDCopy item : copies) {
			oid = new MonitorTemplateOID();
			oid.setName(item.getName());
			oid.setOid(item.getOid());
			oid.setValueType(item.getValueType());
			oid.setValueUnit(item.getValueUnit());
			oids.add(oid);
		}
		return oids;
	}
	
	/**
	 * Fails when the OID has no relational OIDs or the relational list is empty, and otherwise
	 * works only from the first relational entry.
	 */
	private static boolean resolveRelational(MonitorTemplateOID oid, int indexKeyValue, List<String> oidValues, Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		RelationalOids Oids = oid.getRelationalOids();
		if (null == Oids) {
			return false;
		}
		List<MonitorTemplateOID> oidList = convertCopiesToOids(Oids.getSnmpOidList());
		if (Utils.isEmpty(oidList)) {
			return false;
		}
		
		MonitorTemplateOID chOid_1 = oidList.get(0);
		String oid_1Value = chOid_1.getOid();
		String chValue = null;
		if (null == chValue || Utils.isEmpty(chValue)||"N/A".equalsIgnoreCase(chValue)) {
			List<String> strValue = oidPathValueInfos.get(oid_1Value);
							
		}else{
			if (!dispatchOidMethod(chOid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos)) {
			return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Resolves three sub-OIDs into separate lists (outIfIndex, inIfIndex and ifIndexFlag), pairs
	 * inIfIndex with ifIndexFlag by position into a lookup table, and then translates each
	 * outIfIndex entry through that table. For example, inIfIndex [3,7], ifIndexFlag [a,b,c] and
	 * outIfIndex [7,9] append just "b".
	 */
	private static boolean resolveRelationalMatch(MonitorTemplateOID oid, int indexKeyValue, List<String> oidValues,
			Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		RelationalOids relationalOids = oid.getRelationalOids();
		if (null == relationalOids) {
			return false;
		}
		List<MonitorTemplateOID> oidList = convertCopiesToOids(relationalOids.getSnmpOidList());
		if (Utils.isEmpty(oidList)) {
			return false;
		}
		
		MonitorTemplateOID chOid_1 = null;
		List<String> outIfIndex = Lists.newArrayList();
		MonitorTemplateOID chOid_2 = null;
		List<String> inIfIndex = Lists.newArrayList();
		MonitorTemplateOID chOid_3 = null;
		List<String> ifIndexFlag = Lists.newArrayList();

		for (MonitorTemplateOID relationalJSONObj : oidList) {
			String ch = null;
			if ("Key".equalsIgnoreCase(ch)) {
				chOid_2 = relationalJSONObj;
			}
		}

		// Gives up only when the dispatch fails and the list is also empty, so a failed dispatch
		// that still filled the list lets the method carry on.
		if (!dispatchOidMethod(chOid_1, indexKeyValue, outIfIndex, oidPathValueInfos, oidIndexValueInfos) && Utils.isEmpty(outIfIndex)) {
			return false;
		}
		
		if (!dispatchOidMethod(chOid_2, indexKeyValue, inIfIndex, oidPathValueInfos, oidIndexValueInfos) && Utils.isEmpty(inIfIndex)) {
			return false;
		}
		
		if (!dispatchOidMethod(chOid_3, indexKeyValue, ifIndexFlag, oidPathValueInfos, oidIndexValueInfos) && Utils.isEmpty(ifIndexFlag)) {
			return false;
		}

		Map<String, String> ifIndexFlagTable = Maps.newHashMap();
		// Pairing stops at the shorter of the two lists, so extra indexes or flags are ignored
		// rather than causing an out-of-range get.
		List<String> inIfIndexList = inIfIndex.subList(0, inIfIndex.size() < ifIndexFlag.size() ? inIfIndex.size() : ifIndexFlag.size());
		int i = 0;
		for (String value_3 : inIfIndexList) {
			String value_1 = ifIndexFlag.get(i);
			// Pairs with an empty index or empty flag are skipped. For a repeated index,
			// HashMap.put keeps the flag from the later position.
			if (!Utils.isEmpty(value_3) && !Utils.isEmpty(value_1)) {
				ifIndexFlagTable.put(value_3, value_1);
			}
			i++;
		}

		// The output follows the order of outIfIndex. Indexes with no flag are dropped, so the
		// result can be shorter than outIfIndex, and a repeated index adds its flag again.
		for (String value_2 : outIfIndex) {
			String inflag = ifIndexFlagTable.get(value_2);
			if (!Utils.isEmpty(inflag)) {
				oidValues.add(inflag);
			}
		}
		
		return true;
	}
	
	/**
	 * GetDECIndex2MAC,根据指标OID下的DEC索引转换为MAC地址
	 */
	private static boolean mapDecIndexToMac(MonitorTemplateOID oid_1, int indexKeyValue, List<String> oidValues, Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		String oidValue = oid_1.getOid();
		if (Utils.isEmpty(oidValue)) {
			return false;
		}
		List<String> oidIndexValues = oidIndexValueInfos.get(oidValue);
		if (Utils.isEmpty(oidIndexValues)) {
			return false;
		}
		for (String indexValue : oidIndexValues) {
			oidValues.add(StringUtils.getDECIndex2MAC(indexValue));
		}
		return true;
	}

	/**
	 * GetDECIndex2MAC7_1,根据指标OID下的DEC索引转换为MAC地址
	 */
	private static boolean mapDecIndex7_1ToMac(MonitorTemplateOID oid_1, int indexKeyValue, List<String> oidValues, Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		String oidValue = oid_1.getOid();
		if (Utils.isEmpty(oidValue)) {
			return false;
		}
		List<String> oidIndexValues = oidIndexValueInfos.get(oidValue);
		if (Utils.isEmpty(oidIndexValues)) {
			return false;
		}
		for (String indexValue : oidIndexValues) {
			oidValues.add(StringUtils.get7_1DECIndex2MAC(indexValue));
		}
		return true;
	}
	
	/**
	 * GetDECIndex2MAC8_2,根据指标OID下的DEC索引转换为MAC地址
	 */
	private static boolean mapDecIndex8_2ToMac(MonitorTemplateOID oid_1, int indexKeyValue, List<String> oidValues, Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		String oidValue = oid_1.getOid();
		if (Utils.isEmpty(oidValue)) {
			return false;
		}
		List<String> oidIndexValues = oidIndexValueInfos.get(oidValue);
		if (Utils.isEmpty(oidIndexValues)) {
			return false;
		}
		for (String indexValue : oidIndexValues) {
			oidValues.add(StringUtils.get8_2DECIndex2MAC(indexValue));
		}
		return true;
	}
	
	/**
	 * GetIpAddressIndex,根据指标OID下的索引转换为IP地址
	 */
	private static boolean mapIpAddressIndex(MonitorTemplateOID oid_1, int indexKeyValue, List<String> oidValues, Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		String oidValue = oid_1.getOid();
		if (Utils.isEmpty(oidValue)) {
			return false;
		}
		List<String> oidIndexValues = oidIndexValueInfos.get(oidValue);
		if (Utils.isEmpty(oidIndexValues)) {
			return false;
		}
		for (String indexValue : oidIndexValues) {
			oidValues.add(StringUtils.getIpAddressIndex(indexValue));
		}
		return true;
	}
	
	/**
	 * GetIndexTranslateValue,检查索引翻译值是否存在
	 */
	private static boolean checkIndexTranslateValue(MonitorTemplateOID oid_1, int indexKeyValue, List<String> oidValues, Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		/*检查翻译值是否存在*/
		String oidValue = oid_1.getOid();
		if (Utils.isEmpty(oidValue)) {
			return false;
		}
		List<String> oidIndexValues = oidIndexValueInfos.get(oidValue);
		if (Utils.isEmpty(oidIndexValues)) {
			return false;
		}
		return true;
	}
	
	/**
	 * GetIndex2_1TranslateValue,检查索引翻译值是否存在
	 */
	private static boolean checkIndex2_1TranslateValue(MonitorTemplateOID oid_1, int indexKeyValue, List<String> oidValues, Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		String oidValue = oid_1.getOid();
		if (Utils.isEmpty(oidValue)) {
			return false;
		}
		List<String> oidIndexValues = oidIndexValueInfos.get(oidValue);
		if (Utils.isEmpty(oidIndexValues)) {
			return false;
		}
		return true;
	}
	
	/**
	 * TwoIndexTurn2String_MatchKey,取二层索引的所有字符，第二层在前、第一层在后
	 */
	private static boolean collectTwoIndexMatchKeys(MonitorTemplateOID oid_1, int indexKeyValue, List<String> oidValues, Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		String oidValue = oid_1.getOid();
		if (Utils.isEmpty(oidValue)) {
			return false;
		}
		List<String> oidIndexValues = oidIndexValueInfos.get(oidValue);
		if (Utils.isEmpty(oidIndexValues)) {
			return false;
		}
		
		String indexValue = null;
		String[] oidindexs = null;
		Integer in = 0;
		Integer out = 0;
		String inStr = "";
		String outStr = "";
		for (int s = 0; s < oidIndexValues.size(); s++) {
			indexValue = oidIndexValues.get(s);
			oidindexs = indexValue.replaceAll(oidValue + ".", "").split("\\.");
			inStr = "";
			outStr = "";
			in = Integer.valueOf(oidindexs[0]);
			for (int i = 1; i <= in; i++) {
				inStr += (char) (Integer.valueOf(oidindexs[i]).intValue());
			}
			out = Integer.valueOf(oidindexs[in + 1]);
			// The second run starts right after its own length field, at position in + 2, and
			// takes out codes.
			for (int i = in + 2; i < in + out + 2; i++) {
				outStr += (char) (Integer.valueOf(oidindexs[i]).intValue());
			}
			oidValues.add(outStr + inStr);
		}
		return true;
	}
	
	/**
	 * TwothIndex2String_MatchKey,取第二层索引的字符
	 */
	private static boolean collectTwoIndexStrings(MonitorTemplateOID oid_1, int indexKeyValue, List<String> oidValues, Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		String oidValue = oid_1.getOid();
		if (Utils.isEmpty(oidValue)) {
			return false;
		}
		List<String> oidIndexValues = oidIndexValueInfos.get(oidValue);
		if (Utils.isEmpty(oidIndexValues)) {
			return false;
		}
		String indexValue = null;
		String[] oidindexs = null;
		Integer in = 0;
		String inStr = "";
		Integer out = 0;
		for (int s = 0; s < oidIndexValues.size(); s++) {
			indexValue = oidIndexValues.get(s);
			oidindexs = indexValue.replaceAll(oidValue + ".", "").split("\\.");
			inStr = "";
			in = Integer.valueOf(oidindexs[0]);
			// The first run is skipped by reading its length, then jumping past the run to reach
			// the second run's length field.
			out = Integer.valueOf(oidindexs[in + 1]);
			for (int i = in + 2; i < in + out + 2; i++) {
				inStr += (char) (Integer.valueOf(oidindexs[i]).intValue());
			}
			oidValues.add(inStr);
		}
		return true;
	}
	
	/**
	 * GetAVG,计算平均值
	 */
	private static boolean computeAverage(MonitorTemplateOID oid_1, int indexKeyValue, List<String> oidValues, Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		String oidValue = oid_1.getOid();
		if (Utils.isEmpty(oidValue)) {
			return false;
		}
		List<String> oidIndexValues = oidPathValueInfos.get(oidValue);
		if (Utils.isEmpty(oidIndexValues)) {
			return false;
		}
		Integer total = Integer.valueOf(0);
		for (String indexValue : oidIndexValues) {
			// Each value must parse as an int, otherwise NumberFormatException ends the call. The
			// sum is an int, so a total beyond int range wraps around.
			total += Integer.valueOf(indexValue);
		}
		// Uses integer division, which truncates, for example [10, 15] gives 25 / 2 = 12.
		oidValues.add(String.valueOf(total / oidIndexValues.size()));
		
		return true;
	}
	
	/**
	 * PrefixName,添加名词作为前缀
	 */
	private static boolean prefixOidName(MonitorTemplateOID oid, int indexKeyValue, List<String> oidValues,Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		String oidValue = oid.getOid();
		if (Utils.isEmpty(oidValue)) {
			return false;
		}
		List<String> oidIndexValues = oidPathValueInfos.get(oidValue);
		if (Utils.isEmpty(oidIndexValues)) {
			return false;
		}
		String name = oid.getName();
		for (String indexValue : oidIndexValues) {
			oidValues.add(name + indexValue);
		}
		return true;
	}
	
	/**
	 * GetLastIndex，索引转换为最后一个索引
	 */
	private static boolean mapLastIndex(MonitorTemplateOID oid, int indexKeyValue, List<String> oidValues,Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		String oidValue = oid.getOid();
		if (Utils.isEmpty(oidValue)) {
			return false;
		}			
		List<String> oidIndexValues = oidIndexValueInfos.get(oidValue);
		if (Utils.isEmpty(oidIndexValues)) {
			return false;
		}
		for (String indexValue : oidIndexValues) {		
			oidValues.add(StringUtils.getOidLastIndex(indexValue));		
		}
		return true;
	}
	
	/**
	 * TranslateValue, 查转换值是否存在
	 */
	private static boolean checkTranslateValue(MonitorTemplateOID oid, int indexKeyValue, List<String> oidValues,Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		String oidValue = oid.getOid();
		if (Utils.isEmpty(oidValue)) {
			return false;
		}
		List<String> oidIndexValues = oidPathValueInfos.get(oidValue);
		if (Utils.isEmpty(oidIndexValues)) {
			return false;
		}
		return true;
	}
	/**
	 * MatchKey, Key, Value及收发统计类，复制OID值
	 */
	private static boolean copyOidValues(MonitorTemplateOID oid, int indexKeyValue, List<String> oidValues,Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		String strOid = oid.getOid();
		if (Utils.isEmpty(strOid)) {
			return false;
		}			
		// A missing (null) entry in oidPathValueInfos adds nothing.
		List<String> strValues = oidPathValueInfos.get(strOid);
		if (null != strValues) {
			oidValues.addAll(strValues);
		}
		// The result depends on the whole list, including anything already in it, so a caller's
		// non-empty list gives true even when nothing was copied.
		if (Utils.isEmpty(oidValues)) {
			return false;
		}
		return true;
	}
	/**
	 * 根据指标值类型(oidMethod)的类型进行派发，对指标值进行处理
	 */
	@SuppressWarnings("unused")
	private static boolean dispatchOidMethod(MonitorTemplateOID oid_1, int indexKeyValue, List<String> oidValues, Map<String, List<String>> oidPathValueInfos, Map<String, List<String>> oidIndexValueInfos) {
		String oidMethod = null;
		
		// Method names are compared ignoring case. Each handler appends to oidValues instead of
		// replacing it. A name matching no branch returns false with the list untouched, so
		// callers keep the original values.
		if ("Relational".equalsIgnoreCase(oidMethod)) {
			return resolveRelational(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		
		if ("RelationalMatch".equalsIgnoreCase(oidMethod)) {
			return resolveRelationalMatch(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("MatchKey".equalsIgnoreCase(oidMethod)) {
			return copyOidValues(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("Key".equalsIgnoreCase(oidMethod)) {
			return copyOidValues(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("Value".equalsIgnoreCase(oidMethod)) {
			return copyOidValues(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("RxPackets".equalsIgnoreCase(oidMethod)) {
			return copyOidValues(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("TxPackets".equalsIgnoreCase(oidMethod)) {
			return copyOidValues(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("RxBytes".equalsIgnoreCase(oidMethod)) {
			return copyOidValues(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("TxBytes".equalsIgnoreCase(oidMethod)) {
			return copyOidValues(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("RxErrors".equalsIgnoreCase(oidMethod)) {
			return copyOidValues(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("TxErrors".equalsIgnoreCase(oidMethod)) {
			return copyOidValues(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		// These three translate checks append nothing, so success here leaves the caller's list
		// exactly as it was.
		if ("TranslateValue".equalsIgnoreCase(oidMethod)) {
			return checkTranslateValue(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("GetLastIndex".equalsIgnoreCase(oidMethod)) {
			return mapLastIndex(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("GetIpAddressIndex".equalsIgnoreCase(oidMethod)) {
			return mapIpAddressIndex(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("GetDECIndex2MAC".equalsIgnoreCase(oidMethod)) {
			return mapDecIndexToMac(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("GetIndexTranslateValue".equalsIgnoreCase(oidMethod)) {
			return checkIndexTranslateValue(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("GetDECIndex2MAC7_1".equalsIgnoreCase(oidMethod)) {
			return mapDecIndex7_1ToMac(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("GetDECIndex2MAC8_2".equalsIgnoreCase(oidMethod)) {
			return mapDecIndex8_2ToMac(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("GetIndex2_1TranslateValue".equalsIgnoreCase(oidMethod)) {
			return checkIndex2_1TranslateValue(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("TwoIndexTurn2String_MatchKey".equalsIgnoreCase(oidMethod)) {
			return collectTwoIndexMatchKeys(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("TwothIndex2String_MatchKey".equalsIgnoreCase(oidMethod)) {
			return collectTwoIndexStrings(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("GetAVG".equalsIgnoreCase(oidMethod)) {
			return computeAverage(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		if ("PrefixName".equalsIgnoreCase(oidMethod)) {
			return prefixOidName(oid_1, indexKeyValue, oidValues, oidPathValueInfos, oidIndexValueInfos);
		}
		return false;
	}
	
	public static void classifyIntfTraffic(List<String> valueList, MonitorTemplateOID pInfo,Set<String> trafficList, Map<Integer, List<String>> intfTrafficMap,
			 Map<String, List<String>> inBytesSet,Map<String, List<String>> outBytesSet,Map<String, List<String>> inFramesSet,Map<String, List<String>> outFramesSet,
			 Map<String, List<String>> inErrorsSet,Map<String, List<String>> outErrorsSet){
		
	}
	
}
