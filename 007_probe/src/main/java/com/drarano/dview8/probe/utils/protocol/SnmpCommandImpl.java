/*
 * Pushes a configuration template to one device through SNMP SET requests and gathers the replies
 * into JSON. quickComplexConfig walks the template's items, sending scalar items through
 * handleSingle and items with related column OIDs through handleTable. handleTable gets a row
 * count from getRelConfigItemValues, builds each row's OID index from the index columns via
 * generateSuffix and appendSuffix, and picks the value columns with checkVaildConfigItem. The
 * item's value type then decides how existing rows are first cleared or disabled and how the
 * row-status or action column is written. The class holds no state, and each handler creates its
 * own Snmp4jProvider.
 */
package com.drarano.dview8.probe.utils.protocol;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.credit.Credit;
import com.drarano.dview8.common.model.mib.SnmpReturn;
import com.drarano.dview8.common.model.mib.VariableBind;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.RelationalConfigItem;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.common.utils.snmp.Snmp4jProvider;
import com.drarano.dview8.common.utils.snmp.SnmpService;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields, so one instance can be reused across calls, and the equals, hashCode and toString
 * below reflect that empty state.
 */
public class SnmpCommandImpl {
    /**
     * 字符串转换成ascll码字符串
     */
    private String stringToAscii(String value) {
        // Joins the UTF-16 code of each char with dots and no trailing dot, so "ab" gives "97.98".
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
     * Returns {"data": [...]}, where a table item adds every SnmpReturn from its rows flat into
     * the array and a scalar item adds one JSONObject, so array entries differ in shape. Items are
     * sent in template order, and nothing here catches an exception thrown from handleTable.
     */
    public JSONObject quickComplexConfig(ConfigurationTemplate configTemplate, String ip, Credit credit) {
        JSONObject result = new JSONObject();
        JSONArray arr = new JSONArray();
        for (ConfigItem configItem : configTemplate.getConfigItems()) {
            // An item counts as a table only when its relational holder is present and lists at
            // least one column; otherwise it is set as a single value.
            if (configItem.getRelationalOids() != null && !Utils.isEmpty(configItem.getRelationalOids().getConfigItems())) {
                JSONArray itemResult = handleTable(configItem, ip, credit);
                arr.addAll(itemResult);
            } else {
                JSONObject itemResult = handleSingle(configItem, ip, credit);
                arr.add(itemResult);
            }
        }
        result.put("data", arr);
        return result;
    }

    private JSONObject handleSingle(ConfigItem configItem, String ip, Credit credit) {
        JSONObject result = new JSONObject();
        List<OIDEnumValue> enumList = configItem.getEnumValues();
        // Maps a display name to its enum value by case-insensitive match and writes it back into
        // the caller's ConfigItem, e.g. value "enable" with entry Enable=1 becomes "1". The loop
        // keeps going after a match, so later names are compared with the replaced value.
        if (enumList != null && enumList.size() > 0) {
            for (OIDEnumValue oidEnumValue : enumList) {
                if (oidEnumValue.getName().equalsIgnoreCase(configItem.getValue())) {
                    configItem.setValue(oidEnumValue.getValue());
                }
            }
        }
        String oid = configItem.getOid();
        String value = configItem.getValue();
        String syntax = configItem.getValueType();
        // A blank oid, value type or value returns early with only a "msg" key and sends no
        // request.
        if (Utils.isEmpty(oid) || Utils.isEmpty(syntax) || Utils.isEmpty(value)) {
            result.put("msg", "valid params");
            return result;
        }
        SnmpService snmpService = new Snmp4jProvider();
        try {
            SnmpReturn snmpReturn = snmpService.snmpSet(ip, oid, syntax, value, credit);
            if (snmpReturn.getResultObject() != null) {
                JSONObject data = new JSONObject();
                // Only the first returned binding is kept, giving {itemName: {oid: value}}.
                for (VariableBind vb : snmpReturn.getResultObject()) {
                    data.put(vb.getOid(), vb.getValueStr());
                    break;
                }
                result.put(configItem.getName(), data);
            } else {
                // A null result object is read as failure, and the provider's message and SNMP
                // error code are passed through.
                result.put("msg", snmpReturn.getMessage());
                result.put("code", snmpReturn.getSnmpErrorCode());
            }
            return result;
        } catch (Exception e) {
            // An exception leaves only its message in the result, with no "code" key.
            result.put("msg", e.getMessage());
        }
        return result;
    }

    /**
     * Row count for a table item: the size of the first column whose value list is non-empty, or 0
     * so that no rows are written. Every other column is then read at indices 0 to count-1 by
     * generateSuffix and checkVaildConfigItem.
     */
    private Integer getRelConfigItemValues(List<RelationalConfigItem> items) {
        Integer setCount = 0;
        for (RelationalConfigItem relConfigItem : items) {
            if (!Utils.isEmpty(relConfigItem.getValues()) && relConfigItem.getValues().size() > 0) {
                return relConfigItem.getValues().size();
            }
        }
        return setCount;
    }

    /**
     * Writes the rows of a table item and returns the replies this method collects. The item's
     * value type picks the strategy, and an unmatched type sends nothing and yields an empty
     * array. In every strategy, the batch for row i holds the value columns accepted by
     * checkVaildConfigItem, each at its column OID plus the row's index suffix.
     */
    private JSONArray handleTable(ConfigItem configItem, String ip, Credit credit) {
        JSONArray arr = new JSONArray();
        Snmp4jProvider provider = new Snmp4jProvider();
        List<RelationalConfigItem> items = configItem.getRelationalOids().getConfigItems();
        if (items != null && items.size() > 0) {
            Integer setCount = getRelConfigItemValues(items);
            SnmpReturn snmpReturn;
            switch (configItem.getValueType()) {
                case "EditTable":
                    // One batch SET per row with only the value columns; a row whose columns are
                    // all blank still sends an empty batch.
                    for (Integer i = 0; i < setCount; i++) {
                        List<VariableBind> mapValue = new ArrayList<VariableBind>();
                        String suffix = generateSuffix(items, i);
                        for (RelationalConfigItem item : items) {
                            if (!checkVaildConfigItem(item, i)) {
                                continue;
                            }
                            VariableBind vb = new VariableBind();
                            vb.setOid(item.getOid() + suffix);
                            vb.setValueStr(item.getValues().get(i));
                            vb.setSyntax(item.getValueType());
                            mapValue.add(vb);
                        }
                        snmpReturn = provider.snmpBatchSet(ip, mapValue, credit);
                        arr.add(snmpReturn);
                    }
                    break;
                case "EditTable1":
                    RelationalConfigItem action = null;
                    RelationalConfigItem read = null;

                    for (RelationalConfigItem item : items) {
                        // The last item marked action wins, since this loop never breaks; the read
                        // column is the first other item whose access is not "N".
                        if (item.getOidMethod() != null && item.getOidMethod().equalsIgnoreCase("action")) {
                            action = item;
                        } else if (read == null && !item.getAccess().equalsIgnoreCase("N")) {
                            read = item;
                        }
                    }

                    // Both columns are needed: the read column to find existing rows and the
                    // action column to write to them.
                    if (action == null || read == null) {
                        break;
                    }

                    snmpReturn = provider.snmpColumn(ip, read.getOid(), credit, null);
                    if (snmpReturn.getResultObject() != null) {
                        // Sends the action column's "Disable" enum value, or "2", to the row of
                        // each entry returned by walking the read column.
                        String setValue = getEnumValue(action, "Disable", "2");

                        for (VariableBind vb : snmpReturn.getResultObject()) {
                            // The row index is the walked OID minus the read column prefix: with
                            // read column R and action column A, a walked OID R.7 leads to a SET
                            // on A.7.
                            SnmpReturn delReturn = provider.snmpSet(ip, action.getOid() + vb.getOid().substring(read.getOid().length()), action.getValueType(), setValue, credit);
                            arr.add(delReturn);
                        }
                    }
                    for (Integer i = 0; i < setCount; i++) {
                        List<VariableBind> mapValue = new ArrayList<VariableBind>();
                        String suffix = generateSuffix(items, i);
                        for (RelationalConfigItem item : items) {
                            if (!checkVaildConfigItem(item, i)) {
                                continue;
                            }
                            VariableBind vb = new VariableBind();
                            vb.setOid(item.getOid() + suffix);
                            vb.setValueStr(item.getValues().get(i));
                            vb.setSyntax(item.getValueType());
                            mapValue.add(vb);
                        }
                        // The action column of the same row gets the Enable enum value, or "3", as
                        // the last binding of the batch.
                        VariableBind vb = new VariableBind();
                        vb.setOid(action.getOid() + suffix);
                        vb.setValueStr(getEnumValue(action, "Enable", "3"));
                        vb.setSyntax(action.getValueType());
                        mapValue.add(vb);
                        snmpReturn = provider.snmpBatchSet(ip, mapValue, credit);
                        arr.add(snmpReturn);
                    }

                    break;

                case "CreateTable":
                    // The first item marked RowStatus is the status column; without one, this case
                    // writes nothing.
                    RelationalConfigItem rowStatus = null;
                    for (RelationalConfigItem item : items) {
                        if (item.getOidMethod() != null && item.getOidMethod().equalsIgnoreCase("RowStatus")) {
                            rowStatus = item;
                            break;
                        }
                    }
                    if (rowStatus == null) {
                        break;
                    }

                    snmpReturn = provider.snmpColumn(ip, rowStatus.getOid(), credit, null);
                    if (snmpReturn.getResultObject() != null) {
                        for (VariableBind vb : snmpReturn.getResultObject()) {
                            // Every row the walk finds gets "6" on its status instance, using the
                            // syntax the walk reported rather than the template's value type, and
                            // each reply is collected.
                            SnmpReturn delReturn = provider.snmpSet(ip, vb.getOid(), vb.getSyntax(), "6", credit);
                            arr.add(delReturn);
                        }
                    }

                    for (Integer i = 0; i < setCount; i++) {
                        List<VariableBind> mapValue = new ArrayList<VariableBind>();
                        String suffix = generateSuffix(items, i);
                        for (RelationalConfigItem item : items) {
                            if (!checkVaildConfigItem(item, i)) {
                                continue;
                            }
                            VariableBind vb = new VariableBind();
                            vb.setOid(item.getOid() + suffix);
                            vb.setValueStr(item.getValues().get(i));
                            vb.setSyntax(item.getValueType());
                            mapValue.add(vb);
                        }
                        // The status binding carries the CreateAndGo enum value, or "4" without
                        // that entry, and is inserted at index 0 so it leads the batch ahead of
                        // the value columns.
                        VariableBind vb = new VariableBind();
                        vb.setOid(rowStatus.getOid() + suffix);
                        vb.setValueStr(getEnumValue(rowStatus, "CreateAndGo", "4"));
                        vb.setSyntax(rowStatus.getValueType());
                        mapValue.add(0, vb);
                        snmpReturn = provider.snmpBatchSet(ip, mapValue, credit);
                        arr.add(snmpReturn);
                    }
                    break;
                case "CreateTable3":
                    // Same clearing and row loop as CreateTable, but the status is the literal
                    // "4", appended after the value columns with no enum lookup.
                    rowStatus = null;
                    for (RelationalConfigItem item : items) {
                        if (item.getOidMethod() != null && item.getOidMethod().equalsIgnoreCase("RowStatus")) {
                            rowStatus = item;
                            break;
                        }
                    }
                    if (rowStatus == null) {
                        break;
                    }

                    snmpReturn = provider.snmpColumn(ip, rowStatus.getOid(), credit, null);
                    if (snmpReturn.getResultObject() != null) {
                        for (VariableBind vb : snmpReturn.getResultObject()) {
                            SnmpReturn delReturn = provider.snmpSet(ip, vb.getOid(), vb.getSyntax(), "6", credit);
                            arr.add(delReturn);
                        }
                    }

                    for (Integer i = 0; i < setCount; i++) {
                        List<VariableBind> mapValue = new ArrayList<VariableBind>();
                        String suffix = generateSuffix(items, i);
                        for (RelationalConfigItem item : items) {
                            if (!checkVaildConfigItem(item, i)) {
                                continue;
                            }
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
                        mapValue.add(vb);
                        snmpReturn = provider.snmpBatchSet(ip, mapValue, credit);
                        arr.add(snmpReturn);
                    }
                    break;
                case "CreateTable4":
                    rowStatus = null;
                    for (RelationalConfigItem item : items) {
                        if (item.getOidMethod() != null && item.getOidMethod().equalsIgnoreCase("RowStatus")) {
                            rowStatus = item;
                            break;
                        }
                    }
                    if (rowStatus == null) {
                        break;
                    }

                    snmpReturn = provider.snmpColumn(ip, rowStatus.getOid(), credit, null);
                    if (snmpReturn.getResultObject() != null) {
                        for (VariableBind vb : snmpReturn.getResultObject()) {
                            // Existing rows are sent "6" here too, but no reply in this case is
                            // added to the result, so it returns an empty array.
                            provider.snmpSet(ip, vb.getOid(), vb.getSyntax(), "6", credit);
                        }
                    }
                    for (Integer i = 0; i < setCount; i++) {
                        List<VariableBind> mapValue = new ArrayList<VariableBind>();
                        String suffix = generateSuffix(items, i);

                        for (RelationalConfigItem item : items) {
                            if (!checkVaildConfigItem(item, i)) {
                                continue;
                            }
                            VariableBind vb = new VariableBind();
                            vb.setOid(item.getOid() + suffix);
                            vb.setValueStr(item.getValues().get(i));
                            vb.setSyntax(item.getValueType());
                            mapValue.add(vb);
                        }

                        // Rows without any value column are skipped; otherwise three separate
                        // requests run in order: status "5", the value batch, then status "1".
                        if (!Utils.isEmpty(mapValue)) {
                            snmpReturn = provider.snmpSet(ip, rowStatus.getOid() + suffix, rowStatus.getValueType(), "5", credit);
                            // A null result at any of the three steps ends the whole row loop, not
                            // just this row, so later rows are not written.
                            if (snmpReturn.getResultObject() == null) {
                                break;
                            }

                            snmpReturn = provider.snmpBatchSet(ip, mapValue, credit);
                            if (snmpReturn.getResultObject() == null) {
                                break;
                            }

                            snmpReturn = provider.snmpSet(ip, rowStatus.getOid() + suffix, rowStatus.getValueType(), "1", credit);
                            if (snmpReturn.getResultObject() == null) {
                                break;
                            }
                        }
                    }
                    break;
                case "CreateTable5":
                    rowStatus = null;
                    for (RelationalConfigItem item : items) {
                        if (item.getOidMethod() != null && item.getOidMethod().equalsIgnoreCase("RowStatus")) {
                            rowStatus = item;
                            break;
                        }
                    }
                    if (rowStatus == null) {
                        break;
                    }

                    snmpReturn = provider.snmpColumn(ip, rowStatus.getOid(), credit, null);
                    if (snmpReturn.getResultObject() != null) {
                        for (VariableBind vb : snmpReturn.getResultObject()) {
                            // Here existing rows are sent "1" rather than "6", and those replies
                            // are collected.
                            SnmpReturn delReturn = provider.snmpSet(ip, vb.getOid(), vb.getSyntax(), "1", credit);
                            arr.add(delReturn);
                        }
                    }

                    for (Integer i = 0; i < setCount; i++) {
                        List<VariableBind> mapValue = new ArrayList<VariableBind>();
                        String suffix = generateSuffix(items, i);
                        for (RelationalConfigItem item : items) {
                            if (!checkVaildConfigItem(item, i)) {
                                continue;
                            }
                            VariableBind vb = new VariableBind();
                            vb.setOid(item.getOid() + suffix);
                            vb.setValueStr(item.getValues().get(i));
                            vb.setSyntax(item.getValueType());
                            mapValue.add(vb);
                        }
                        // Each new row's batch ends with status "2" after its value columns.
                        VariableBind vb = new VariableBind();
                        vb.setOid(rowStatus.getOid() + suffix);
                        vb.setValueStr("2");
                        vb.setSyntax(rowStatus.getValueType());
                        mapValue.add(vb);
                        snmpReturn = provider.snmpBatchSet(ip, mapValue, credit);
                        arr.add(snmpReturn);
                    }
                    break;
            }
            return arr;
        }
        return arr;
    }

    /**
     * Encodes one index column's value for row i as an OID fragment starting with a dot, chosen by
     * value type; generateSuffix joins the fragments of all index columns.
     */
    private String appendSuffix(RelationalConfigItem item, int i) {
        // A missing or blank value yields no fragment, except that a column named
        // sysLogServerIfName yields ".0".
        if (Utils.isEmpty(item.getValues()) || Utils.isEmpty(item.getValues().get(i))) {
            String result = "";
            if ("sysLogServerIfName".equalsIgnoreCase(item.getName())) {
                result = ".0";
            }
            return result;
        }

        // Columns under this OID get the value plus 10, so "3" becomes ".13".
        if (!Utils.isEmpty(item.getOid()) && item.getOid().contains("1.3.6.1.4.1.171.10.156.1000.4.5.2.1.1.1")) {
            return "." + (Integer.parseInt(item.getValues().get(i)) + 10);
        }
        // Integer32, Gauge32 and INTEGER skip this block and take the decimal form at the end; the
        // other types are handled below, and any type not listed gives an empty fragment.
        if (!item.getValueType().equals("Integer32") &&
                !item.getValueType().equals("Gauge32") &&
                !item.getValueType().equals("INTEGER")) {
            if (item.getValueType().equals("IpAddress")) {
                return "." + item.getValues().get(i);
            } else if (item.getValueType().equals("String") || item.getValueType().equals("DisplayString")) {
                String str = item.getValues().get(i);
                // Strings are length-prefixed and then written as char codes: "ab" gives
                // ".2.97.98".
                return "." + str.length() + "." + stringToAscii(str);
            } else if (item.getValueType().equals("StringIPAddress")) {
                String value = item.getValues().get(i);
                // 下发的是IPV4的地址
                if (IpUtils.isIPAddress(value)) {
                    return ".4." + item.getValues().get(i);
                }

                // 下发的是IPV6的地址
                StringBuilder result = new StringBuilder(".16");
                // Each colon group is left-padded to four hex digits and written as two decimal
                // bytes, and at the empty group that "::" leaves, 8 minus the group count extra
                // ".0.0" pairs are added. "fe80::1" splits into fe80, "", 1 and gives
                // ".16.254.128", six ".0.0" pairs, then ".0.1".
                String[] temps = value.split("\\:");
                boolean hiden = value.contains("::");
                for (int j = 0; j < temps.length; j++) {
                    StringBuilder subValue = new StringBuilder();
                    String temp = temps[j];
                    // 补全前面的0
                    for (int k = 0; k < 4 - temp.length(); k++) {
                        subValue.append("0");
                    }
                    subValue.append(temp);
                    result.append("." + Integer.parseInt(subValue.substring(0, 2), 16));
                    result.append("." + Integer.parseInt(subValue.substring(2, 4), 16));
                    // 处理隐藏的情况
                    if (Utils.isEmpty(temp) && hiden) {
                        for (int l = 0; l < 8 - temps.length; l++) {
                            result.append(".0.0");
                        }
                    }
                }
                return result.toString();
            } else if (item.getValueType().equals("MacAddress")) {
                StringBuilder sb = new StringBuilder();
                String relvalue = item.getValues().get(i);
                // Each colon-separated hex octet becomes decimal with no length prefix:
                // "00:1a:2b:3c:4d:5e" gives ".0.26.43.60.77.94".
                String[] temps = relvalue.split("\\:");
                for (int j = 0; j < temps.length; j++) {
                    sb.append(Integer.parseInt(temps[j], 16));
                    if (j != temps.length - 1) {
                        sb.append(".");
                    }
                }
                return "." + sb.toString();
            }
            return "";
        }
        // parseInt throws NumberFormatException on non-decimal text, and neither this method nor
        // handleTable catches it.
        return "." + Integer.parseInt(item.getValues().get(i));
    }

    /**
     * Finds an enum entry by case-insensitive name and returns its value; the last match wins, and
     * a null list or no match returns defaultValue.
     */
    private String getEnumValue(RelationalConfigItem item, String name, String defaultValue) {
        String value = defaultValue;
        List<OIDEnumValue> enumValues = item.getEnumValues();
        if (enumValues != null) {
            for (OIDEnumValue enumv : enumValues) {
                if (enumv.getName().equalsIgnoreCase(name)) {
                    value = enumv.getValue();
                }
            }
        }
        return value;
    }

    /**
     * Concatenates the fragments of the index columns in list order, so template order fixes the
     * order of the index parts: Integer32 "3" then String "ab" gives ".3.2.97.98". Only items with
     * isIndex TRUE count, and an empty-string oidMethod counts as none here, whereas
     * checkVaildConfigItem drops any non-null oidMethod.
     */
    private String generateSuffix(List<RelationalConfigItem> items, Integer i) {
        String suffix = "";
        for (RelationalConfigItem item : items) {
            if (!Utils.isEmpty(item.getOidMethod()) || (item.getIsIndex() == null || !item.getIsIndex())) {
                continue;
            }
            suffix += appendSuffix(item, i);
        }
        return suffix;
    }

    /**
     * Accepts a column as a value for row i only if it has no oidMethod, is not an index, its
     * access is neither "N" nor "R", and it has a non-blank value at i. Action and RowStatus
     * columns fail here because they carry an oidMethod, and the table cases add them on their
     * own.
     */
    private boolean checkVaildConfigItem(RelationalConfigItem item, int i) {
        if (item.getOidMethod() != null || Boolean.TRUE.equals(item.getIsIndex())) {
            return false;
        }
        if ("N".equals(item.getAccess()) || "R".equals(item.getAccess())) {
            return false;
        }
        if (Utils.isEmpty(item.getValues())) {
            return false;
        }
        if (Utils.isEmpty(item.getValues().get(i))) {
            return false;
        }
        return true;
    }

    /**
     * With no fields to compare, any two instances are equal unless the other object's canEqual
     * rejects this one.
     */
    @Override
    public boolean equals(final Object o) {
        if (o == this) return true;
        if (!(o instanceof SnmpCommandImpl)) return false;
        final SnmpCommandImpl other = (SnmpCommandImpl) o;
        if (!other.canEqual((Object) this)) return false;
        return true;
    }

    /**
     * A subclass that overrides this can refuse equality with plain instances, which keeps equals
     * symmetric.
     */
    protected boolean canEqual(final Object other) {
        return other instanceof SnmpCommandImpl;
    }

    /**
     * Constant, matching equals, which treats all instances as equal.
     */
    @Override
    public int hashCode() {
        int result = 1;
        return result;
    }

    /**
     * Fixed text, since there are no fields to print.
     */
    @Override
    public String toString() {
        return "SnmpCommandImpl()";
    }
}
