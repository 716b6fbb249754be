/*
 * Prepares the input variables for a Groovy interpretation script from one collected monitoring
 * item and its template, and runs such scripts. formatParams takes one of two paths. The non-SNMP
 * path copies each collected value into one variable and one single-row list. The SNMP path
 * indexes collected values by OID, flattens the template into one map keyed by OID (scalar nodes,
 * table parents and their columns), fills non-accessible index columns by decoding instance
 * suffixes of a table's fullest data column, decodes every node into a ScriptVariable, then turns
 * those variables into lists of row maps. Both paths return a map keyed "monitorValue" and
 * "scriptVariable". execMonitorScript screens the script text, parses it once per MD5 digest into
 * the shared static SCRIPT_CACHE, and runs a fresh instance bound to the caller's parameters.
 */
package com.drarano.dview8.coreserver.service.monitor.job;

import com.drarano.dview8.common.enums.OIDAccessTypeEnum;
import com.drarano.dview8.common.enums.OIDDataTypeEnum;
import com.drarano.dview8.common.model.monitor.MonitorItem;
import com.drarano.dview8.common.model.monitor.MonitorValue;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.drarano.dview8.common.model.template.MonitorTemplateOIDCopy;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.RelationalOids;
import com.drarano.dview8.common.utils.GroovyUtils;
import com.drarano.dview8.common.utils.IpUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.coreserver.model.monitor.ScriptVariable;
import com.drarano.dview8.coreserver.utils.LogPrint;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;

import groovy.lang.Binding;
import groovy.lang.GroovyShell;
import groovy.lang.Script;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import org.apache.commons.codec.digest.DigestUtils;
import org.codehaus.groovy.runtime.InvokerHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.snmp4j.smi.OctetString;

/**
 * 解析为脚本输入参数格式
 **/
public class MonitorDataParser {

    private final static Logger log = LoggerFactory.getLogger(MonitorDataParser.class);

    // 黑名单关键字
    private final static List<String> forbiddenKeywords = Arrays.asList(
            // 直接执行命令
            "Runtime.getRuntime().exec",
            "ProcessBuilder",
            // 动态代码执行
            "GroovyShell",
            "evaluate",
            "execute",
            "SQL",
            "GString",
            "ScriptEngine",
            "MethodClosure",
            "Eval",
            "Binding",
            "unmarshall",
            "compile",
            "ClassLoader",
            // 反射操作
            "getClass",
            "getProperty",
            "invokeMethod",
            "metaClass",
            // 系统操作
            "System.exit",
            "File.delete",
            "File.write",
            "new File",
            "new URL",
            "HttpURLConnection",
            "Socket",
            "ServerSocket"
    );
    // 动态代码模式检测
    private static final List<Pattern> dangerousPatterns = Arrays.asList(
            // 字符串插值模式
            Pattern.compile("(?is).*\\$\\{.*\\}.*"),
            // 动态类加载模式
            Pattern.compile("(?is).*import\\s+java\\.lang\\.reflect\\..*"),
            Pattern.compile("(?is).*import\\s+java\\.io\\..*"),
            Pattern.compile("(?is).*import\\s+java\\.net\\..*"),
            Pattern.compile("(?is).*import\\s+groovy\\.lang\\..*"),
            Pattern.compile("(?is).*import\\s+groovy\\.util\\..*"),
            // 动态变量声明
            Pattern.compile("(?is).*\\bdef\\s+\\w+\\s*=\\s*new\\s+.*\\(.*\\).*")
    );

    // 注释检测方法
    private static boolean hasSuspiciousComment(String script) {
        // 检测多行注释中的可疑关键字
        if (script.matches("(?s)/\\*.*\\b(eval|exec|Runtime|ProcessBuilder)\\b.*\\*/")) {
            return true;
        }
        // 检测单行注释中的可疑关键字
        if (script.matches("(?m)//.*\\b(eval|exec|Runtime|ProcessBuilder)\\b")) {
            // MULTILINE does not turn matches into a search, and without DOTALL the dot cannot
            // cross a line break, so this holds only for a one-line script that begins with "//"
            // and ends right after one of the words, as in "// run exec"; "// exec now" gives
            // false because nothing may follow the word.
            return true;
        }
        // Reached when neither whole-text comment shape matched.
        return false;
    }

    /**
     * 动态代码执行脚本缓存 MD5 100 (10分钟后过期)
     */
    public static LoadingCache<String, Script> SCRIPT_CACHE =
            CacheBuilder.newBuilder()
                    .maximumSize(100)
                    .expireAfterWrite(10, TimeUnit.MINUTES)
                    .build(new CacheLoader<String, Script>() {
                        // Entries only arrive through put in execMonitorScript, which reads them
                        // back with getIfPresent, so this loader is not reached there; a plain get
                        // on a missing key would make Guava throw, since a loader may not return
                        // null.
                        @Override
                        public Script load(String key) {
                            // 这里全部通过put操作写入缓存，不需要这个地方调用
                            return null;
                        }
                    });

    // 预编译脚本
    private static GroovyShell groovyShell = GroovyUtils.getGroovyShell();
    /**
     * execMonitorScript:(执行解释流程脚本). <br/>
     *
     * @param script 脚本
     * @param params 脚本输入参数
     * @return 解释结果
     */
    public static Object execMonitorScript(String script, Map<String, ?> params) {
        // Every failure inside, from parsing or from running the script, is caught below, logged
        // with the full script text, and turns into a null result.
        try {
            // Both an empty script and an empty parameter map return null before any check runs,
            // so even a script that reads no variables needs a non-empty map.
            if (Utils.isEmpty(script) || Utils.isEmpty(params)) {
                return null;
            }

            // 检查脚本中是否包含黑名单关键字
            List<String> forbiddenMatches = new ArrayList<>();
            // Plain case-sensitive substring search over the whole text, comments included; every
            // matching keyword is collected so the message names all of them, e.g. a script
            // calling "x.execute()" inside a method named "myBinding" reports "execute, Binding".
            for (String keyword : forbiddenKeywords) {
                if (script.contains(keyword)) {
                    forbiddenMatches.add(keyword);
                }
            }
            // The rejection text is returned in place of a script result and nothing is thrown;
            // the script is never parsed or cached.
            if (forbiddenMatches.size() > 0) {
                String msg = "Sensitive keyword detected in script: " + String.join(", ", forbiddenMatches);
                log.error(msg);
                return msg;
            }

            // 检查脚本中是否包含危险模式
            List<String> dangerousMatches = new ArrayList<>();
            // Each pattern is wrapped in ".*" with DOTALL and case-insensitive flags, so matches()
            // here behaves like a search anywhere in the text; for example any "${...}"
            // interpolation trips the first pattern, and "def c = new Foo()" trips the last.
            for (Pattern pattern : dangerousPatterns) {
                if (pattern.matcher(script).matches()) {
                    dangerousMatches.add(pattern.pattern());
                }
            }
            // The message lists the regular expression sources of the patterns that hit, not the
            // offending script text.
            if (dangerousMatches.size() > 0) {
                String msg = "Dangerous pattern detected in script: " + String.join(", ", dangerousMatches);
                log.error(msg);
                return msg;
            }

            // 检查注释中是否包含可疑代码
            if (hasSuspiciousComment(script)) {
                // The comment check runs only after the keyword and pattern lists have passed, so
                // a script failing several checks reports just the first failing group.
                String msg = "Warning: Suspicious comments detected in script - possible malicious code hiding";
                log.error(msg);
                return msg;
            }

            // A new Binding per call keeps one call's variables out of another's even though the
            // parsed Script objects are shared through the cache.
            Binding binding = new Binding();
            // Empty keys are skipped; a key whose value is null is still bound, so the script sees
            // that variable as null rather than as undefined.
            for (String k : params.keySet()) {
                if (Utils.isEmpty(k)) {
                    continue;
                }
                binding.setVariable(k, params.get(k));
            }

            // Stays null only if the cached lookup and parse both fail to yield a Script.
            Object result = null;

            // 公式md5摘要
            String scriptMd5 = DigestUtils.md5Hex(script);
            //获取缓存script
            Script groovyScript = SCRIPT_CACHE.getIfPresent(scriptMd5);
            // The MD5 of the full text is the cache key, so any change to the text gives a new
            // entry; the cache keeps at most 100 scripts and drops each ten minutes after it was
            // written. Lookup and put are separate steps, so concurrent calls with the same new
            // script may each parse it, and the later put replaces the earlier entry.
            if (groovyScript == null) {
                groovyScript = groovyShell.parse(script);
                //缓存脚本
                SCRIPT_CACHE.put(scriptMd5, groovyScript);
            }

            // Guards the cached-or-parsed object before its class is used below.
            if (groovyScript == null) {
                return null;
            }
            // Runs a new instance of the compiled script class with this call's binding instead of
            // running the cached instance, so concurrent calls do not share one Script object's
            // variables; the return value is whatever the script's run method yields.
            result = InvokerHelper.createScript(groovyScript.getClass(), binding).run();

            return result;
        } catch (Exception ex) {
            // The complete script text goes to the error log together with the exception message.
            log.error("[execMonitorScript] \nscript:{}\nex:{}", script, Utils.getErrorMsg(ex));
        }
        // Reached only after an exception was caught above.
        return null;
    }

    /**
     * formatParams:(格式化脚本输入参数). <br/>
     *
     * @param monitorItem     采集明细记录
     * @param monitorTemplate 监控模板记录
     * @return 脚本输入参数
     */
    public static Map<String, Object> formatParams(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {

        // Returned only for the null-argument case; otherwise the map built by one of the two
        // format methods is returned.
        Map<String, Object> result = new HashMap<String, Object>();
        Map tempParams = null;
        // A missing item or template gives an empty map with neither "monitorValue" nor
        // "scriptVariable" present.
        if (monitorItem == null || monitorTemplate == null) {
            return result;
        }

        // A null protocol is handled as SNMP; any other value except "SNMP" in any letter case
        // goes to the non-SNMP path, so "snmp" and "Snmp" both take the SNMP branch.
        if (monitorTemplate.getProtocol() != null && !"SNMP".equalsIgnoreCase(monitorTemplate.getProtocol())) {//非SNMP
            tempParams = formatNonSnmpParams(monitorItem, monitorTemplate);
        } else {//SNMP
            tempParams = formatSnmpParams(monitorItem, monitorTemplate);
        }

        // Both helpers return a map whose "monitorValue" entry holds lists of row maps and whose
        // "scriptVariable" entry holds the variables, or an empty map when their inputs are empty.
        return tempParams;
    }

    /**
     * formatSnmpParams:(格式化snmp脚本输入参数). <br/>
     *
     * @param monitorItem     采集明细记录
     * @param monitorTemplate 监控模板记录
     * @return 脚本输入参数
     */
    private static Map<String, Object> formatSnmpParams(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        // Left empty, without the two keys, whenever an early check below fails.
        Map<String, Object> result = new HashMap<String, Object>();

        // Repeated here because this method can also be reached without the check in formatParams.
        if (monitorItem == null || monitorTemplate == null) {
            return result;
        }

        List<MonitorValue> monitorValues = monitorItem.getMonitorValues();
        MonitorTemplateItem templateItem = monitorTemplate.getMonitorItem();

        // Without collected values or template OIDs there is nothing to match, so no keys are
        // written.
        if (Utils.isEmpty(monitorValues) || templateItem == null || Utils.isEmpty(templateItem.getSnmpOidList())) {
            return result;
        }

        // Template OIDs at the top level; each may carry its table columns as relational OIDs.
        List<MonitorTemplateOID> snmpOidList = templateItem.getSnmpOidList();//模板OID列表

        /** 第一步：提前索引数据快速查找 */
        Map<String, MonitorValue> mapMonitorValue = indexMonitorValuesByOid(monitorValues);

        /** 第二步：构建树形结构(目前仅支持进一级节点) */
        Map<String, Map<String, Object>> tree = buildOidTree(snmpOidList);
        // 对拥有索引字段的OID进行关联
        linkIndexOids(tree, mapMonitorValue);

        /** 三：递归树 **/
        Map<String, Object> mapScriptVariable = buildVariables(tree, mapMonitorValue);

        /** 四：构建 MonitorValue 属性 **/
        Map<String, List<Map<String, Object>>> mapGroovyData = buildValueRows(mapScriptVariable);

        // Keyed by variable name: scalars map to one single-entry row, tables map to one row per
        // table entry with a key per column name.
        result.put("monitorValue", mapGroovyData);
        // Keyed by variable name: scalars map to a ScriptVariable, tables map to a nested map from
        // column name to ScriptVariable.
        result.put("scriptVariable", mapScriptVariable);

        return result;
    }

    /**
     * formatNonSnmpParams:(格式化非snmp脚本输入参数). <br/>
     * 
     * @param monitorItem     采集明细记录
     * @param monitorTemplate 监控模板记录
     * @return 脚本输入参数
     */
    private static Map<String, Object> formatNonSnmpParams(MonitorItem monitorItem, MonitorTemplate monitorTemplate) {
        // Stays empty when the item, its values or the template are missing.
        Map<String, Object> result = new HashMap<String, Object>();

        // Unlike the SNMP path, the template's OID list is not consulted here; only the collected
        // values drive the output.
        if (monitorItem == null || Utils.isEmpty(monitorItem.getMonitorValues()) || monitorTemplate == null) {
            return result;
        }

        // Keyed by value name, while groovyData below is keyed by the collected OID.
        Map<String, Object> scriptVars = new HashMap<String, Object>();
        Map<String, List<Map<String, Object>>> groovyData = new HashMap<String, List<Map<String, Object>>>();
        ScriptVariable scriptVar = null;
        List<MonitorValue> monitorValues = monitorItem.getMonitorValues();
        Map<String, Object> tempValue = null;
        // Each collected value becomes one variable and one single-row list; no type decoding or
        // enum mapping is applied, the raw value string is passed through.
        for (MonitorValue monitorValue : monitorValues) {
            scriptVar = new ScriptVariable();
            scriptVar.setOid(monitorValue.getSnmpOid());
            scriptVar.setName(monitorValue.getName());
            scriptVar.setValueType(monitorValue.getValueCategory());
            scriptVar.setValue(monitorValue.getValue());
            // A later value with the same name replaces an earlier one here.
            scriptVars.put(monitorValue.getName(), scriptVar);
            List<Map<String, Object>> groovyValues = new ArrayList<Map<String, Object>>();
            tempValue = new HashMap<String, Object>();
            tempValue.put(monitorValue.getName(), scriptVar.getValue());
            groovyValues.add(tempValue);
            // A later value with the same OID replaces the earlier list; for example name "cpu",
            // OID "1.2" and value "5" give scriptVariable {"cpu": variable} and monitorValue
            // {"1.2": [{"cpu": "5"}]}.
            groovyData.put(monitorValue.getSnmpOid(), groovyValues);
        }
        result.put("monitorValue", groovyData);
        result.put("scriptVariable", scriptVars);

        return result;
    }

    /**
     * 采集值列表转 Map 提升查询速度
     *
     * @param list 采集值列表
     * @return 采集值Map
     */
    private static Map<String, MonitorValue> indexMonitorValuesByOid(List<MonitorValue> list) {
        // Gives constant-time lookup by OID for the tree-building and index-linking steps that
        // follow.
        Map<String, MonitorValue> oidMap = new HashMap<>();
        // An empty or null list gives an empty map, which makes linkIndexOids return at once.
        if (Utils.isEmpty(list)) {
            return oidMap;
        }
        for (MonitorValue value : list) {
            // Values without an OID cannot be matched to a template node and are dropped.
            if (value == null || value.getSnmpOid() == null) {
                continue;
            }
            // When two values share an OID, the one later in the list wins.
            oidMap.put(value.getSnmpOid(), value);
        }
        return oidMap;
    }

    /**
     * 构建OID树
     *
     * @param list OID列表
     * @return OID树(一维 Map)
     */
    private static Map<String, Map<String, Object>> buildOidTree(List<MonitorTemplateOID> list) {
        // One flat map, not a nested tree: scalar nodes, table parents and table columns are all
        // entries keyed by OID, with columns pointing back to their table through parentNodeOid.
        Map<String, Map<String, Object>> result = new HashMap<>();
        if (Utils.isEmpty(list)) {
            return result;
        }
        String oid = null,
                realOid = null,
                name = null,
                valueType = null,
                access = null;
        // Reassigned per column from the template; null is normalised to false before use.
        Boolean indexNode = false,
                leafNode = null;
        // Column definitions of the current template OID; non-empty only for table nodes.
        RelationalOids relationalOIDS = null;
        Map<String, Object> primaryOidMap = null,
                secondaryOidMap = null;
        List<OIDEnumValue> enumValues = null;
        MonitorTemplateOIDCopy relationalOID = null;
        String valueUnit = null;
        // indexSeq counts the non-accessible index columns of the current table and childSize its
        // accepted columns; both are reset for each table.
        int indexSeq = 0, childSize = 0;
        // OID 缓存器
        StringBuffer oidBuffer = null;
        // Template OIDs are processed in list order; a later entry with the same key replaces an
        // earlier one in the result.
        for (MonitorTemplateOID monitorOid : list) {
            // Entries lacking an OID or a name are skipped entirely and produce no node.
            if (monitorOid == null || Utils.isEmpty(monitorOid.getOid()) || Utils.isEmpty(monitorOid.getName())) {
                continue;
            }
            oid = monitorOid.getOid();
            name = monitorOid.getName();
            valueType = monitorOid.getValueType();
            relationalOIDS = monitorOid.getRelationalOids();
            leafNode = monitorOid.getIsLeafNode();
            enumValues = monitorOid.getEnumValues();
            valueUnit = monitorOid.getValueUnit();

            // 0x01、判断是否为单值节点
            if (leafNode == null || relationalOIDS == null || Utils.isEmpty(relationalOIDS.getSnmpOidList())) {
                // The template's leaf flag only matters when it is null; otherwise the presence of
                // column definitions decides, so an OID flagged as leaf but carrying a non-empty
                // relational list still becomes a table, and one flagged as non-leaf without
                // columns becomes a scalar.
                leafNode = true;
            } else {
                // Has column definitions, so it is handled as a table parent below.
                leafNode = false;
            }

            // 0x02、保存单值节点并继续循环
            if (leafNode != null && leafNode) {
                // Scalar node: read-only, oid and realOid are equal, no parent and no index role,
                // and it keeps its own enum values and unit.
                primaryOidMap = new HashMap<>();
                primaryOidMap.put("oid", oid);
                primaryOidMap.put("realOid", oid);
                primaryOidMap.put("name", name);
                primaryOidMap.put("type", valueType);
                primaryOidMap.put("access", OIDAccessTypeEnum.READ_ONLY.getValue());
                primaryOidMap.put("indexNode", false);
                primaryOidMap.put("indexSeq", null);
                primaryOidMap.put("leafNode", true);
                primaryOidMap.put("tableNode", false);
                primaryOidMap.put("parentNodeOid", null);
                primaryOidMap.put("parentNodeName", null);
                primaryOidMap.put("enumValues", enumValues);
                primaryOidMap.put("valueUnit", valueUnit);
                // Keyed by its OID, which is also the key used for the collected value in
                // buildVariables.
                result.put(oid, primaryOidMap);
                continue;
            }

            if (relationalOIDS == null || Utils.isEmpty(relationalOIDS.getSnmpOidList())) {
                continue;
            }

            // 0x03、重新构建一级Map并保存
            primaryOidMap = new HashMap<>();
            // Table parent: marked tableNode and not accessible, so buildVariables skips it; it
            // only serves as the group its columns point to and carries the counters written after
            // the column loop.
            primaryOidMap.put("oid", oid);
            primaryOidMap.put("realOid", oid);
            primaryOidMap.put("name", name);
            primaryOidMap.put("type", valueType);
            primaryOidMap.put("access", OIDAccessTypeEnum.NOT_ACCESSIBLE.getValue());
            primaryOidMap.put("indexNode", false);
            primaryOidMap.put("indexSeq", null);
            primaryOidMap.put("leafNode", false);
            primaryOidMap.put("tableNode", true);
            primaryOidMap.put("parentNodeOid", null);
            primaryOidMap.put("parentNodeName", null);
            primaryOidMap.put("enumValues", null);
            primaryOidMap.put("valueUnit", null);
            // Restart the per-table counters before walking this table's columns.
            indexSeq = 0;
            childSize = 0;
            // 保存一级子Oid
            for (int i = 0; i < relationalOIDS.getSnmpOidList().size(); i++) {
                // Each column definition becomes its own node in the same flat map.
                relationalOID = relationalOIDS.getSnmpOidList().get(i);
                // Columns without OID or name are skipped and are not counted in childSize.
                if (relationalOID == null || Utils.isEmpty(relationalOID.getOid()) || Utils.isEmpty(relationalOID.getName())) {
                    continue;
                }
                realOid = relationalOID.getOid();
                name = relationalOID.getName();
                valueType = relationalOID.getValueType();
                access = relationalOID.getAccess();
                // Null means the template did not mark the column as an index; it is treated as
                // false.
                indexNode = relationalOID.getIsIndex();

                secondaryOidMap = new HashMap<>();
                if (indexNode == null) {
                    indexNode = false;
                }
                // The node key starts as the real column OID and may be replaced below for
                // non-accessible index columns; realOid always keeps the real one.
                secondaryOidMap.put("oid", realOid);
                secondaryOidMap.put("realOid", realOid);
                secondaryOidMap.put("name", name);
                secondaryOidMap.put("type", valueType);
                secondaryOidMap.put("access", access);
                secondaryOidMap.put("leafNode", false);
                secondaryOidMap.put("indexNode", indexNode);
                secondaryOidMap.put("indexSeq", null);
                secondaryOidMap.put("tableNode", false);
                // The parent link is how linkIndexOids finds a column's table and how
                // buildVariables groups columns under the table name.
                secondaryOidMap.put("parentNodeOid", oid);
                secondaryOidMap.put("parentNodeName", monitorOid.getName());
                secondaryOidMap.put("enumValues", relationalOID.getEnumValues());
                // Columns take the table's unit, while enum values come from the column definition
                // itself.
                secondaryOidMap.put("valueUnit", valueUnit);
                if (indexNode) {
                    // Every index column records the counter's current value, but only
                    // non-accessible ones advance it; with one accessible index column listed
                    // first and two non-accessible ones after it, the sequences are 0, 0 and 1.
                    secondaryOidMap.put("indexSeq", indexSeq);
                    // 不可访问的索引oid以父oid、自身oid及序号拼接为唯一键
                    if (OIDAccessTypeEnum.NOT_ACCESSIBLE.getValue().equalsIgnoreCase(access) || OIDAccessTypeEnum.N.getValue().equalsIgnoreCase(access)) {
                        // One buffer is shared across all tables and is cleared before each use.
                        if (oidBuffer == null) {
                            oidBuffer = new StringBuffer();
                        } else {
                            oidBuffer.delete(0, oidBuffer.length());
                        }
                        oidBuffer.append(oid).append("_").append(realOid).append("_").append(indexSeq);
                        secondaryOidMap.put("oid", oidBuffer.toString());
                        // The final count becomes the table's notAccessIndexOidSize, which sizes
                        // the index array in linkIndexOids.
                        indexSeq++;
                    }
                }
                // Counts every accepted column, index or not.
                childSize++;
                // Stored under the possibly composite key; a column whose OID equals another
                // node's key replaces that node.
                result.put(secondaryOidMap.get("oid") + "", secondaryOidMap);
            }

            // The parent is stored after its columns, so it replaces any column stored under the
            // same OID.
            result.put(oid, primaryOidMap);
            // Written after the put into the same map object, so the stored entry carries these
            // counts.
            primaryOidMap.put("childSize", childSize);
            // For a table with two non-accessible index columns this is 2, the length of the slot
            // array linkIndexOids builds for that table.
            primaryOidMap.put("notAccessIndexOidSize", indexSeq);
        }
        return result;
    }

    /**
     * 将树转化为 采集脚本 参数映射
     *
     * @param nodes    OID树(一维 Map)
     * @param valueMap 采集值Map
     * @return 实际采集数据值
     */
    private static Map<String, Object> buildVariables(Map<String, Map<String, Object>> nodes, Map<String, MonitorValue> valueMap) {
        // Top-level keys are variable names: a scalar name maps to its ScriptVariable, a table
        // name maps to a map from column name to ScriptVariable.
        Map<String, Object> result = new HashMap<>();

        MonitorValue value = null;
        ScriptVariable scriptVariable = null;

        String oid = null;
        // 字段名称
        String name = null;
        // 字段值类型
        String valueType = null;
        // 父Oid
        String parentNodeOid = null;
        // 父Oid名称
        String parentNodeName = null;
        // 叶子节点
        Boolean leafNode = null;
        // 索引节点
        Boolean indexNode = null;

        Map<String, Object> oidValueMap = null;

        // 构造脚本输入参数
        for (String nodeKey : nodes.keySet()) {
            // Reset per node so no field carries over from the previous iteration.
            oid = null;
            name = null;
            valueType = null;
            parentNodeOid = null;
            parentNodeName = null;
            leafNode = null;
            indexNode = null;

            // Node keys may be composite keys for non-accessible index columns; those are what the
            // value map is looked up with below.
            Map<String, Object> nodeMap = nodes.get(nodeKey);
            // Empty node maps are not produced by buildOidTree but are still skipped.
            if (Utils.isEmpty(nodeMap)) {
                continue;
            }
            // 一维 Map；一级叶子节点、一级非叶子节点(获取所有snmp oid)、偏移节点(获取mib配置对应oid)
            // 过滤掉snmp table列表父oid
            if (nodeMap.get("tableNode") != null && (Boolean) nodeMap.get("tableNode")) {
                // Table parents hold no data of their own; their columns appear under the parent's
                // name instead.
                continue;
            }

            name = (String) nodeMap.get("name");
            valueType = (String) nodeMap.get("type");
            // Maps built by buildOidTree always hold a Boolean under leafNode and indexNode, so
            // these unboxing casts find a value.
            leafNode = (boolean) nodeMap.get("leafNode");
            indexNode = (boolean) nodeMap.get("indexNode");
            parentNodeOid = (String) nodeMap.get("parentNodeOid");
            parentNodeName = (String) nodeMap.get("parentNodeName");
            // The real OID differs from the node key only for non-accessible index columns.
            oid = (String) nodeMap.get("realOid");

            // Found by node key; for composite-key index columns the value was created and filled
            // by linkIndexOids, which must therefore have run first.
            value = valueMap.get(nodeKey);
            // A missing value or type still yields a ScriptVariable, only without decoded data.
            scriptVariable = toScriptVariable(value, valueType);
            // Temporarily the node key; replaced by the real OID a few steps below.
            scriptVariable.setOid(nodeKey);
            scriptVariable.setName(name);
            scriptVariable.setValueType(valueType);
            // These template flags replace whatever toScriptVariable chose from the data, so a
            // column keeps leafNode false even if it happened to carry a single value;
            // applyEnumValues relies on this flag to pick value or values.
            scriptVariable.setIndexNode(indexNode);
            scriptVariable.setLeafNode(leafNode);
            scriptVariable.setParentNodeOid(parentNodeOid);
            scriptVariable.setParentNodeName(parentNodeName);
            // The variable finally carries the real OID, never the composite key.
            scriptVariable.setOid(oid.toString());// 数据真实获取oid(过滤节点别名)

            // 枚举值转换
            Object enumValuesObj = nodeMap.get("enumValues");
            // instanceof already excludes null; any list found here was put by buildOidTree from
            // the template's enum definitions.
            if (enumValuesObj != null && enumValuesObj instanceof List<?>) {
                // Enum mapping replaces decoded data with names, so it has to follow
                // toScriptVariable.
                applyEnumValues(scriptVariable, (List<OIDEnumValue>) enumValuesObj);
            }

            if (Utils.isEmpty(parentNodeName)) {
                // Scalars sit directly under their name; two scalars with the same name leave only
                // the later one.
                result.put(name, scriptVariable);
            } else {
                // 构造二级oid树
                Object obj2 = result.get(parentNodeName);
                // The first column of a table creates the table's group map; later columns of the
                // same table are added to it.
                if (obj2 == null) {
                    oidValueMap = new HashMap<>();
                    oidValueMap.put(name, scriptVariable);
                    result.put(parentNodeName, oidValueMap);
                } else {
                    oidValueMap = (Map<String, Object>) obj2;
                    // A later column with the same name in the same table replaces the earlier
                    // one.
                    oidValueMap.put(name, scriptVariable);
                    result.put(parentNodeName, oidValueMap);
                }
            }
        }

        // Also stored under "scriptVariable" by formatSnmpParams, and the input for
        // buildValueRows.
        return result;
    }

    /**
     * 将 采集脚本 参数映射 转化为 groovyData 对象
     *
     * @param scriptVariables 采集脚本 参数映射
     * @return groovyData 对象
     */
    private static Map<String, List<Map<String, Object>>> buildValueRows(Map<String, Object> scriptVariables) {
        // Keyed by the same names as the input; every value is a list of row maps.
        Map<String, List<Map<String, Object>>> result = new HashMap<>();

        // Nothing to convert gives an empty map.
        if (Utils.isEmpty(scriptVariables)) {
            return result;
        }

        Object obj = null;
        ScriptVariable scriptVariable = null;
        List<Map<String, Object>> groovyList = null;
        Map<String, Object> rowMap = null,
                tempDataMap = null;
        for (String key : scriptVariables.keySet()) {
            if (Utils.isEmpty(key)) {
                continue;
            }
            obj = scriptVariables.get(key);
            // A scalar becomes one row holding its single decoded or enum-mapped value under its
            // own name.
            if (obj instanceof ScriptVariable) {
                scriptVariable = (ScriptVariable) obj;
                // A fresh list and row per scalar, so no list is shared between keys.
                groovyList = new ArrayList<>();
                rowMap = new HashMap<>();
                rowMap.put(key, scriptVariable.getValue());
                groovyList.add(rowMap);
                result.put(key, groovyList);
            } else if (obj instanceof Map) {
                // A table group: columns are stored side by side and are turned into rows by
                // position below.
                tempDataMap = (Map<String, Object>) obj;
                // The longest column's value count sets the number of rows; columns with no values
                // do not contribute.
                int maxSize = 0;
                for (String subKey : tempDataMap.keySet()) {
                    if (Utils.isEmpty(subKey)) {
                        continue;
                    }
                    scriptVariable = (ScriptVariable) tempDataMap.get(subKey);
                    if (scriptVariable == null || Utils.isEmpty(scriptVariable.getValues())) {
                        continue;
                    }
                    if (scriptVariable.getValues().size() > maxSize) {
                        maxSize = scriptVariable.getValues().size();
                    }
                }
                // 按最长的列构造行，缺失的值补 null
                groovyList = new ArrayList<>();
                // Shorter columns are padded with null; with ifIndex [1, 2, 3] and ifDescr ["a",
                // "b"], maxSize is 3 and the third row is {ifIndex: 3, ifDescr: null}.
                for (int i = 0; i < maxSize; i++) {
                    rowMap = new HashMap<>();
                    for (String subKey : tempDataMap.keySet()) {
                        if (Utils.isEmpty(subKey)) {
                            continue;
                        }
                        scriptVariable = (ScriptVariable) tempDataMap.get(subKey);
                        if (scriptVariable == null || Utils.isEmpty(scriptVariable.getValues())) {
                            // A column without values still gets its key in every row, always set
                            // to null.
                            rowMap.put(subKey, null);
                            continue;
                        }
                        // Row i takes the i-th entry of each column, so rows line up only as far
                        // as the columns were filled in the same order.
                        if (scriptVariable.getValues().size() > i) {
                            rowMap.put(subKey, scriptVariable.getValues().get(i));
                        } else {
                            rowMap.put(subKey, null);
                        }
                    }
                    // When every column is empty maxSize stays 0 and the table gets an empty list.
                    groovyList.add(rowMap);
                }
                result.put(key, groovyList);
            }
        }

        return result;
    }

    /**
     * 构建oid与索引之间的关联
     *
     * @param nodes     OID树(一维 Map)
     * @param mapValues 采集值Map
     */
    private static void linkIndexOids(Map<String, Map<String, Object>> nodes, Map<String, MonitorValue> mapValues) {
        // Without nodes or collected values there is nothing to link.
        if (Utils.isEmpty(nodes) || Utils.isEmpty(mapValues)) {
            return;
        }

        // Walks all nodes first to collect each table's non-accessible index columns, then fills
        // their values from the instance suffixes of one data column per table.
        String oid = null,
                parentOid = null;
        Object indexNodeObj = null,
                accessObj = null;
        // 父oid 与 该父oid拥有的所有索引oid 索引
        Map<String, String[]> indexMap = new HashMap<>();
        String[] indexOids = null;
        MonitorValue value = null;
        Object indexSeqObj = null;
        Map<String, Object> parentMap = null,
                oidMap = null;
        // First pass: build the per-table index slot arrays.
        for (String itemKey : nodes.keySet()) {
            oid = null;
            parentOid = null;
            indexNodeObj = null;
            accessObj = null;

            if (Utils.isEmpty(itemKey)) {
                continue;
            }

            oidMap = nodes.get(itemKey);
            if (Utils.isEmpty(oidMap)) {
                continue;
            }
            // 判断该OID是否为索引节点
            if (oidMap.get("parentNodeOid") == null) {
                // Top-level nodes have no parent and cannot be index columns.
                continue;
            }
            // The node key, which for non-accessible index columns is the composite key from
            // buildOidTree.
            oid = itemKey;
            parentOid = (String) oidMap.get("parentNodeOid");
            // 获取父节点
            parentMap = nodes.get(parentOid);
            // A column whose table node is absent is ignored.
            if (Utils.isEmpty(parentMap)) {
                continue;
            }
            // 判断父节点上一级的索引字段大小
            indexNodeObj = oidMap.get("indexNode");
            // Only columns flagged as index take part.
            if (indexNodeObj == null || !(indexNodeObj instanceof Boolean) || !((boolean) indexNodeObj)) {//非索引节点
                continue;
            }
            accessObj = oidMap.get("access");
            // Without an access value the column cannot be classified and is skipped.
            if (accessObj == null) {
                continue;
            }
            if (OIDAccessTypeEnum.NOT_ACCESSIBLE.getValue().equalsIgnoreCase((String) accessObj) || OIDAccessTypeEnum.N.getValue().equalsIgnoreCase((String) accessObj)) {
                // Set by buildOidTree on every table parent after its columns were added.
                int notAccessIndexOidSize = (int) parentMap.get("notAccessIndexOidSize");
                indexOids = indexMap.get(parentOid);
                // The slot array is created when the table's first non-accessible index column is
                // met and is reused for its other ones.
                if (indexOids == null || indexOids.length <= 0) {
                    indexOids = new String[notAccessIndexOidSize];
                }
                indexSeqObj = oidMap.get("indexSeq");
                // The column's sequence picks its slot, e.g. sequence 1 in a table with two such
                // columns fills slot 1; a missing or non-numeric sequence falls back to slot 0.
                if (indexSeqObj != null && Utils.isNumeric(indexSeqObj.toString())) {
                    indexOids[Integer.parseInt(indexSeqObj.toString())] = oid;
                } else {
                    indexOids[0] = oid;
                }
                // Maps the table OID to its slots, in the order the suffix parser consumes them.
                indexMap.put(parentOid, indexOids);
            }
        }

        // 索引查询采集值
        MonitorValue indexValue = null;
        // Filled per reference-column entry from parseIndexSuffix.
        Map<String, String> indexMapping = null;
        int indexSeq = 0;
        // 子值oid列表
        List<String> valueOidList = null;
        // 表格数据
        List<Map<String, String>> valuesKeys = null;
        Map<String, String> valueKey = null;
        // Second pass: one iteration per table that has non-accessible index columns.
        for (String tableNodeKey : indexMap.keySet()) {
            if (Utils.isEmpty(tableNodeKey)) {
                continue;
            }

            indexOids = indexMap.get(tableNodeKey);
            // A table whose slot array is empty has nothing to fill.
            if (indexOids == null || indexOids.length <= 0) {
                continue;
            }

            // 保存子oid与索引类型 索引oid唯一，检索索引值使用
            valuesKeys = new ArrayList<>();
            // Each index column gets its value object prepared and its type recorded, in slot
            // order.
            for (indexSeq = 0; indexSeq < indexOids.length; indexSeq++) {
                if (indexOids[indexSeq] == null) {
                    continue;
                }
                value = mapValues.get(indexOids[indexSeq]);
                // No collected value exists under the composite key, so an empty one is created
                // and placed into the caller's value map, where buildVariables will find it.
                if (value == null) {
                    Map<String, Object> templateValue = nodes.get(indexOids[indexSeq]);
                    value = new MonitorValue();
                    value.setName((String) templateValue.get("name"));
                    value.setSnmpOid(indexOids[indexSeq]);
                    value.setValueList(new ArrayList<>());
                    mapValues.put(indexOids[indexSeq], value);
                } else {
                    // An existing list is replaced, so index values are rebuilt only from suffixes
                    // parsed in this call.
                    value.setValueList(new ArrayList<>());
                }
                valueKey = new HashMap<>();
                valueKey.put("oid", indexOids[indexSeq]);
                // Passed with the OID so parseIndexSuffix knows how many sub-identifiers each
                // index takes.
                valueKey.put("type", nodes.get(indexOids[indexSeq]).get("type").toString());
                valuesKeys.add(valueKey);
            }

            // 查找子表数据索引基准
            // 获取数据与索引之间映射关系最多的子oid
            String subOid = null;
            Map<String, Object> tempSubValue = null;

            // Picks this table's reference column: a non-index, non-leaf column with collected
            // instance OIDs; the one with the most entries wins.
            for (String oidKey : nodes.keySet()) {
                tempSubValue = nodes.get(oidKey);
                if (Utils.isEmpty(tempSubValue)) {
                    continue;
                }
                if (tempSubValue.get("parentNodeOid") == null) {
                    continue;
                }
                parentOid = (String) tempSubValue.get("parentNodeOid");
                // Skips leaf nodes, index columns and columns of other tables.
                if ((boolean) tempSubValue.get("leafNode") || (boolean) tempSubValue.get("indexNode") || !parentOid.equalsIgnoreCase(tableNodeKey)) {
                    continue;
                }
                value = mapValues.get(oidKey);
                if (value == null || Utils.isEmpty(value.getValueOidList())) {
                    continue;
                }
                // The first usable column becomes the candidate without comparison.
                if (subOid == null) {
                    subOid = oidKey;
                    continue;
                }

                MonitorValue tempValue1 = mapValues.get(oidKey);
                if (tempValue1 == null || Utils.isEmpty(tempValue1.getValueOidList())) {
                    continue;
                }
                MonitorValue tempValue2 = mapValues.get(subOid);
                if (tempValue2 == null || Utils.isEmpty(tempValue2.getValueOidList())) {
                    subOid = oidKey;
                    continue;
                }
                // 获取拥有数据条数最多的oid
                if (tempValue1.getValueOidList().size() <= tempValue2.getValueOidList().size()) {
                    continue;
                }
                subOid = oidKey;
            }
            // A table with no usable data column gets no index values.
            if (Utils.isEmpty(subOid) || Utils.isEmpty(nodes.get(subOid))) {
                continue;
            }
            indexValue = mapValues.get(subOid);
            if (indexValue == null) {
                continue;
            }
            // Full instance OIDs of the reference column, one per table row.
            valueOidList = indexValue.getValueOidList();
            if (Utils.isEmpty(valueOidList)) {
                continue;
            }
            // 构造数据与索引值之间的映射关系
            for (String data : valueOidList) {
                // 截取子值索引序列(去除前缀索引之间的作为索引)
                String[] oidParts = data.split(subOid.endsWith(".") ? subOid : subOid.concat("."));

                // The split argument is the column OID plus a trailing dot, used as a regular
                // expression, so its dots match any character; for column "1.3.6.1.2.1.2.2.1.2"
                // and instance "1.3.6.1.2.1.2.2.1.2.5" the parts are "" and "5". Fewer than two
                // parts means no suffix followed the prefix, and that row is skipped.
                if (oidParts == null || oidParts.length < 2) {
                    continue;
                }
                // 获取对应的索引值(一个表对应多个索引值)
                indexMapping = parseIndexSuffix(oidParts[1], valuesKeys);

                // Every index column gets exactly one entry per reference row, null when the
                // suffix could not yield it, so index lists stay aligned with the reference
                // column's rows.
                for (int i = 0; i < indexOids.length; i++) {
                    if (indexOids[i] == null) {
                        continue;
                    }
                    // 索引值
                    data = indexMapping.get(indexOids[i]);
                    // 索引采集值
                    indexValue = mapValues.get(indexOids[i]);
                    // Normally created in the preparation loop above; this covers a slot whose
                    // value is still absent.
                    if (indexValue == null) {
                        Map<String, Object> tempOidValue = nodes.get(indexOids[i]);
                        indexValue = new MonitorValue();
                        indexValue.setName((String) tempOidValue.get("name"));
                        indexValue.setSnmpOid(indexOids[i]);
                        indexValue.setValueList(new ArrayList<>());
                        mapValues.put(indexOids[i], indexValue);
                    }
                    List<String> tempValue = indexValue.getValueList();
                    // Creates a list if the value has none yet, so the append below always has a
                    // target.
                    if (Utils.isEmpty(tempValue)) {
                        tempValue = new ArrayList<>();
                        indexValue.setValueList(tempValue);
                    }
                    // For an integer index and suffix "5" this appends "5".
                    tempValue.add(data);
                }
            }
        }
    }

    /**
     * 解析索引
     *
     * @param oidSuffix 子值索引序列
     * @param indexKeys 索引关键字及类型列表
     * @return 子值索引与值映射
     */
    private static Map<String, String> parseIndexSuffix(String oidSuffix, List<Map<String, String>> indexKeys) {
        // Maps each index column OID to its decoded index text; columns after a suffix too short
        // to parse are left out.
        Map<String, String> result = new HashMap<>();
        // Empty input gives an empty map, so every index column gets null for this row.
        if (Utils.isEmpty(oidSuffix) || Utils.isEmpty(indexKeys)) {
            return result;
        }
        String indexOid = null,
                syntax = null,
                oidValue = null;
        String[] oids = null;
        // 起始、截止 索引
        int startIndex = 0,
                endIndex = 0;

        // MAC特殊值
        boolean isMacAddress = false;
        // Rebuilt for each index column, both for the value and for the remaining suffix.
        StringJoiner sj = null;

        // Index columns consume the suffix from left to right in slot order; each one passes on
        // what is left after its own part.
        for (Map<String, String> indexKey : indexKeys) {
            if (indexKey == null || Utils.isEmpty(indexKey.get("oid"))) {
                continue;
            }
            indexOid = indexKey.get("oid");
            syntax = indexKey.get("type");
            // Sub-identifiers of what remains of the suffix.
            oids = oidSuffix.split("\\.");
            startIndex = 0;
            endIndex = 0;
            oidValue = null;

            // MAC indexes get their own width and hex formatting below.
            isMacAddress = OIDDataTypeEnum.MACADDRESS.getType().equalsIgnoreCase(syntax);

            // 变长类型索引：首位为长度，其后为值
            if (OIDDataTypeEnum.OCTETSTRING.getType().equalsIgnoreCase(syntax)
                    || OIDDataTypeEnum.INETAddress.getType().equalsIgnoreCase(syntax)
                    || OIDDataTypeEnum.STRINGIPADDRESS.getType().equalsIgnoreCase(syntax)
                    || OIDDataTypeEnum.IPADDRESSHEX.getType().equalsIgnoreCase(syntax)
                    || OIDDataTypeEnum.IPV6ADDRESSHEX.getType().equalsIgnoreCase(syntax)
                    || OIDDataTypeEnum.IPV6ADDRESS.getType().equalsIgnoreCase(syntax)) {
                // Length-prefixed types: the first sub-identifier gives the length and the value
                // follows; fewer than two parts ends parsing for this row.
                if (oids == null || oids.length < 2) {
                    // Returns what earlier index columns produced; the current and later ones stay
                    // unset.
                    return result;
                }

                // 索引值长度
                startIndex = 1;
                endIndex = Integer.parseInt(oids[0]) + startIndex;
            } else if (isMacAddress) {
                // MacAddress 索引值长度为6
                if (oids == null || oids.length < 6) {
                    // A MAC index needs six sub-identifiers; fewer ends parsing for this row.
                    return result;
                }
                startIndex = 0;
                // A MAC index always takes exactly six sub-identifiers with no length prefix.
                endIndex = 6;
            } else if (OIDDataTypeEnum.IPADDRESS.getType().equalsIgnoreCase(syntax)) {
                // IpAddress 索引长度为4
                if (oids == null || oids.length < 4) {
                    return result;
                }
                startIndex = 0;
                // An IPv4 index always takes exactly four sub-identifiers with no length prefix.
                endIndex = 4;
            } else if (OIDDataTypeEnum.NORMALSTRING.getType().equalsIgnoreCase(syntax)) {
                // NormalString 数字对应 字符
                if (oids == null || oids.length <= 0) {
                    return result;
                }
                startIndex = 0;
                // This type consumes every remaining sub-identifier and joins them with dots, so
                // any index column after it receives an empty suffix.
                endIndex = oids.length;
            } else {
                startIndex = 0;
                // Every other type, such as an integer index, takes one sub-identifier.
                endIndex = 1;
            }

            // Only OCTETSTRING is decoded to text; the other length-prefixed types fall through to
            // the dotted join, which suits address values.
            if (OIDDataTypeEnum.OCTETSTRING.getType().equalsIgnoreCase(syntax)) {
                // OctetString 类型，以16进制转换为字符串
                sj = new StringJoiner(":");
                // 数字转换为16进制，非数字直接作为16进制
                for (int i = startIndex; i < endIndex; i++) {
                    // Decimal parts become unpadded hex, e.g. 97 becomes "61" and 10 becomes "a";
                    // non-numeric parts are used as they stand.
                    if (Utils.isNumeric(oids[i])) {
                        sj.add(Integer.toHexString(Integer.valueOf(oids[i])));
                    } else {
                        sj.add(oids[i]);
                    }
                }

                oidValue = sj.toString();
                OctetString temporary = null;
                try {
                    // Decoding "61:62:63" yields the bytes of "abc"; if it throws, the
                    // colon-joined hex text is kept as the value.
                    temporary = OctetString.fromHexString(oidValue);
                    // Bytes become a String using the platform's default charset.
                    oidValue = new String(temporary.getValue());
                } catch (Exception ex) {
                    log.info(ex.getMessage());
                    ex.printStackTrace();
                }
            } else {
                // 小数点隔开的数字类型转为标准字符串
                sj = new StringJoiner(isMacAddress ? ":" : ".");
                // Holds the hex form of one MAC part before padding.
                String cacheOid = null;
                for (int i = startIndex; i < endIndex; i++) {
                    if (isMacAddress) {
                        if (Utils.isNumeric(oids[i])) {
                            // MAC parts become two-digit hex, so "0.17.34.51.68.85" turns into
                            // "00:11:22:33:44:55".
                            cacheOid = Integer.toHexString(Integer.valueOf(oids[i]));
                            sj.add(isMacAddress ? (cacheOid.length() == 1 ? "0".concat(cacheOid) : cacheOid) : cacheOid);
                        } else {
                            sj.add(oids[i]);
                        }
                        
                    } else {
                        sj.add(oids[i]);
                    }
                }
                oidValue = sj.toString();
            }
            // mac地址校验
            if (isMacAddress) {
                // Validation only logs; the value is kept either way.
                if (!Utils.isValidMAC(oidValue)) {
                    log.info("[ConversionFailure @ MAC] indexOid:{},oidValue:{}", indexOid, oidValue);
                }
            }

            // IPV4 地址校验
            if ((OIDDataTypeEnum.IPADDRESS.getType().equalsIgnoreCase(syntax)
                    || OIDDataTypeEnum.IPADDRESSHEX.getType().equalsIgnoreCase(syntax)
                    || OIDDataTypeEnum.STRINGIPADDRESS.getType().equalsIgnoreCase(syntax)
                    || OIDDataTypeEnum.INETAddress.getType().equalsIgnoreCase(syntax)
                    || OIDDataTypeEnum.INETADDRESSIPV4.getType().equalsIgnoreCase(syntax))) {
                // IPv4-style types are checked against a dotted address; a failure is logged and
                // the value still stored.
                if (!IpUtils.isIPAddress(oidValue)) {
                    log.info("[ConversionFailure @ IPv4] indexOid:{},oidValue:{}", indexOid, oidValue);
                }
            }

            // IPV6 地址校验
            if (OIDDataTypeEnum.IPV6ADDRESSHEX.getType().equalsIgnoreCase(syntax)
                    || OIDDataTypeEnum.INETADDRESSIPV6.getType().equalsIgnoreCase(syntax)
                    || OIDDataTypeEnum.IPV6ADDRESS.getType().equalsIgnoreCase(syntax)) {
                // IPv6-style types are checked the same way and also only logged on failure.
                if (!IpUtils.isIPV6Address(oidValue)) {
                    log.info("[ConversionFailure @ IPv6] indexOid:{},oidValue:{}", indexOid, oidValue);
                }
            }

            // Stored under the index column's key, which for composite-key columns is that
            // composite key, as linkIndexOids expects.
            result.put(indexOid, oidValue);
            // Per-index tracing is switched by a static flag in LogPrint.
            if (LogPrint.LogOidIndexParse) {
                log.info("[OidIndexSuffixParse] OID:{},syntax:{},suffix:{},value:{}", indexOid, syntax, oidSuffix, oidValue);
            }
            // 保存索引截取值
            sj = new StringJoiner(".");
            // Whatever follows this column's part becomes the suffix for the next index column;
            // with IPv4 suffix "10.0.0.1.80" the next column gets "80".
            for (int i = endIndex; i < oids.length; i++) {
                sj.add(oids[i]);
            }
            // An empty join leaves an empty suffix for any remaining index column.
            oidSuffix = sj.toString();
        }

        // Holds one entry per index column that was fully parsed before any early return.
        return result;
    }

    /**
     * applyEnumValues:(采集值转换为枚举属性值). <br/>
     *
     * @param scriptVariable 脚本变量
     * @param oidEnumValues  枚举属性值列表
     */
    private static void applyEnumValues(ScriptVariable scriptVariable, List<OIDEnumValue> oidEnumValues) {
        // Without a variable or enum definitions the decoded data is left as is.
        if (scriptVariable == null || Utils.isEmpty(oidEnumValues)) {
            return;
        }
        // Maps each enum value's text form to its display name.
        Map<String, String> enumMap = new HashMap<>();
        String enumKey = null;
        String enumValue = null;
        for (OIDEnumValue oidEnumValue : oidEnumValues) {
            if (oidEnumValue == null) {
                continue;
            }
            // Keys are compared as strings, so a decoded Integer 1 matches the key "1" through
            // toString below.
            enumKey = oidEnumValue.getValue();
            enumValue = oidEnumValue.getName();
            if (enumKey == null) {
                continue;
            }
            // Names are trimmed; an empty name is stored as it stands and later falls back to the
            // raw value.
            enumMap.put(enumKey, Utils.isEmpty(enumValue) ? enumValue : enumValue.trim());
        }
        // 枚举值转换
        if (scriptVariable.isLeafNode() && scriptVariable.getValue() != null) {
            // The branch is chosen by the leaf flag from the template, set in buildVariables, not
            // by which field holds data.
            Object keyValue = scriptVariable.getValue();
            if (keyValue != null) {
                // With {"1": "up", "2": "down"}, a value of 1 becomes "up" and a value of 3
                // becomes "3"; either way the result is a String, not the decoded object.
                enumValue = enumMap.get(keyValue.toString());
                scriptVariable.setValue(enumValue);
                if (Utils.isEmpty(enumValue)) {
                    scriptVariable.setValue(keyValue.toString());
                }
            } else {
                scriptVariable.setValue("N/A");
            }
        } else {
            // Table columns are mapped element by element, keeping order.
            List<Object> enumValues = new ArrayList<>();
            // A column without values is left unchanged.
            if (!Utils.isEmpty(scriptVariable.getValues())) {
                for (Object val : scriptVariable.getValues()) {
                    if (val == null) {
                        // Missing entries become "N/A" rather than null.
                        enumValues.add("N/A");
                        continue;
                    }
                    enumValue = enumMap.get(val.toString());
                    if (Utils.isEmpty(enumValue)) {
                        // Values without a matching name are kept as their text form.
                        enumValues.add(val.toString());
                        continue;
                    }
                    enumValues.add(enumValue);
                }
                // Replaces the decoded list, so every entry is now a String.
                scriptVariable.setValues(enumValues);
            }
        }
    }

    /**
     * toScriptVariable:(转换为ScriptVariable值). <br/>
     *
     * @param value     采集值
     * @param valueType 采集值类型
     * @return 脚本变量
     */
    private static ScriptVariable toScriptVariable(MonitorValue value, String valueType) {
        // The returned variable's OID, name and flags are overwritten by buildVariables; this
        // method supplies the source data and decoded values.
        ScriptVariable result = new ScriptVariable();

        // A missing value or type gives an empty variable whose value and values are unset, which
        // buildValueRows treats as an empty column.
        if (value == null || Utils.isEmpty(valueType)) {
            return result;
        }

        String realData = value.getValue();
        String nodeOid = value.getSnmpOid();
        List<String> valueList = value.getValueList();
        List<String> valueOidList = value.getValueOidList();
        // Set from the collected value; buildVariables replaces it with the template's real OID.
        result.setOid(nodeOid);
        // 原始数据
        result.setSrcValue(realData);
        if (!Utils.isEmpty(valueList)) {
            // A separate list of the raw table entries.
            result.setSrcvalues(Arrays.asList(valueList.toArray()));
        }

        // 单值
        if (!Utils.isEmpty(realData)) {
            // A non-empty single value takes priority even if a list is also present;
            // buildVariables later replaces this leaf flag with the template's own.
            result.setLeafNode(true);
            Object decodeValue = null;
            // The type name picks one MonitorValueParser decoder; a type not listed leaves the
            // decoded value null.
            if (OIDDataTypeEnum.INTEGER32.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseInteger32(realData);
            } else if (OIDDataTypeEnum.INTEGER.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseInteger(realData);
            } else if (OIDDataTypeEnum.UNSIGNED32.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseUnsigned32(realData);
            } else if (OIDDataTypeEnum.GAUGE32.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseGauge32(realData);
            } else if (OIDDataTypeEnum.COUNTER32.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseCounter32(realData);
            } else if (OIDDataTypeEnum.COUNTER64.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseCounter64(realData);
            } else if (OIDDataTypeEnum.TIMETICKS.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseTimeTicks(realData);
            } else if (OIDDataTypeEnum.OCTETSTRING.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseOctetString(realData);
            } else if (OIDDataTypeEnum.STRINGHEX.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseStringHex(realData);
            } else if (OIDDataTypeEnum.STRING.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseString(realData);
            } else if (OIDDataTypeEnum.IPADDRESS.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseIpAddress(realData);
            } else if (OIDDataTypeEnum.IPADDRESSHEX.getType().equalsIgnoreCase(valueType)) {
                // The hex IPv4 type goes through the same decoder as plain IPv4.
                decodeValue = MonitorValueParser.parseIpAddress(realData);
            } else if (OIDDataTypeEnum.IPV6ADDRESS.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseInetAddress(realData);
            } else if (OIDDataTypeEnum.IPV6ADDRESSHEX.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseIPV6AddressHex(realData);
            } else if (OIDDataTypeEnum.INETAddress.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseInetAddress(realData);
            } else if (OIDDataTypeEnum.STRINGIPADDRESS.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseStringIpAddress(realData);
            } else if (OIDDataTypeEnum.OPAQUE.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseOpaque(realData);
            } else if (OIDDataTypeEnum.BITS.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseBits(realData);
            } else if (OIDDataTypeEnum.AUTONOMOUSTYPE.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseAutonomousType(realData);
            } else if (OIDDataTypeEnum.DISPLAYSTRING.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseDisplayString(realData);
            } else if (OIDDataTypeEnum.PHYADDRESS.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parsePhyAddress(realData);
            } else if (OIDDataTypeEnum.MACADDRESS.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseMacAddress(realData);
            } else if (OIDDataTypeEnum.DATEANDTIME.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parseDateAndTime(realData);
            } else if (OIDDataTypeEnum.PORTLIST.getType().equalsIgnoreCase(valueType)) {
                decodeValue = MonitorValueParser.parsePortList(realData);
            }

            result.setValue(decodeValue);
        } else if (!Utils.isEmpty(valueList)) {//表格
            // Table branch: the instance OIDs are kept alongside the values, entry for entry.
            result.setLeafNode(false);
            result.setOids(valueOidList);
            List<Object> decodeValues = new ArrayList<>();
            // Every entry is decoded with the decoder chosen by type, keeping the list order that
            // buildValueRows uses for row positions.
            if (OIDDataTypeEnum.INTEGER32.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseInteger32(data));
                }
            } else if (OIDDataTypeEnum.INTEGER.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseInteger(data));
                }
            } else if (OIDDataTypeEnum.UNSIGNED32.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseUnsigned32(data));
                }
            } else if (OIDDataTypeEnum.GAUGE32.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseGauge32(data));
                }
            } else if (OIDDataTypeEnum.COUNTER32.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseCounter32(data));
                }
            } else if (OIDDataTypeEnum.COUNTER64.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseCounter64(data));
                }
            } else if (OIDDataTypeEnum.TIMETICKS.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseTimeTicks(data));
                }
            } else if (OIDDataTypeEnum.OCTETSTRING.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseOctetString(data));
                }
            } else if (OIDDataTypeEnum.STRINGHEX.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseStringHex(data));
                }
            } else if (OIDDataTypeEnum.STRING.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseString(data));
                }
            } else if (OIDDataTypeEnum.IPADDRESS.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseIpAddress(data));
                }
            } else if (OIDDataTypeEnum.IPADDRESSHEX.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseIpAddress(data));
                }
            } else if (OIDDataTypeEnum.IPV6ADDRESS.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseIpAddress(data));
                }
            } else if (OIDDataTypeEnum.IPV6ADDRESSHEX.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseIPV6AddressHex(data));
                }
            } else if (OIDDataTypeEnum.INETAddress.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseInetAddress(data));
                }
            } else if (OIDDataTypeEnum.STRINGIPADDRESS.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseStringIpAddress(data));
                }
            } else if (OIDDataTypeEnum.OPAQUE.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseOpaque(data));
                }
            } else if (OIDDataTypeEnum.BITS.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseBits(data));
                }
            } else if (OIDDataTypeEnum.AUTONOMOUSTYPE.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseAutonomousType(data));
                }
            } else if (OIDDataTypeEnum.DISPLAYSTRING.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseDisplayString(data));
                }
            } else if (OIDDataTypeEnum.PHYADDRESS.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parsePhyAddress(data));
                }
            } else if (OIDDataTypeEnum.MACADDRESS.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseMacAddress(data));
                }
            } else if (OIDDataTypeEnum.DATEANDTIME.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parseDateAndTime(data));
                }
            } else if (OIDDataTypeEnum.PORTLIST.getType().equalsIgnoreCase(valueType)) {
                for (String data : valueList) {
                    decodeValues.add(MonitorValueParser.parsePortList(data));
                }
            } else {
                // Unlike the scalar branch, an unknown type here keeps the raw strings instead of
                // producing nulls.
                for (Object data : valueList) {
                    decodeValues.add(data);
                }
            }

            result.setValues(decodeValues);
        } else {
            // With neither a single value nor a list, values become an empty list and the leaf
            // flag is not set here.
            result.setValues(new ArrayList<>());
        }

        // Returned to buildVariables, which fills in names, flags and the real OID.
        return result;
    }
}
