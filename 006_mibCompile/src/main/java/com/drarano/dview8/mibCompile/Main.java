/*
 * Loads SNMP MIB files through Mibble for the '#'-separated paths in the first argument, then
 * prints one fastjson object with the results. main resets the shared static state and calls
 * repeatLoad. repeatLoad passes each path to getMibsCollection, which loads it with loadMib and
 * turns each resulting Mib into JSON with analysisMib. Successes go into mibMap and failure texts
 * into loadFaiedMessageDetails, both keyed by path. The single MibLoader is held across all
 * passes, so MIBs loaded by one path remain available when a failed path is retried.
 */
package com.drarano.dview8.mibCompile;

import com.alibaba.fastjson.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import net.percederberg.mibble.Mib;
import net.percederberg.mibble.MibLoader;
import net.percederberg.mibble.MibLoaderException;
import net.percederberg.mibble.MibSymbol;
import net.percederberg.mibble.MibType;
import net.percederberg.mibble.MibTypeSymbol;
import net.percederberg.mibble.MibTypeTag;
import net.percederberg.mibble.MibValue;
import net.percederberg.mibble.MibValueSymbol;
import net.percederberg.mibble.snmp.SnmpIndex;
import net.percederberg.mibble.snmp.SnmpNotificationType;
import net.percederberg.mibble.snmp.SnmpObjectType;
import net.percederberg.mibble.snmp.SnmpTrapType;
import net.percederberg.mibble.type.Constraint;
import net.percederberg.mibble.type.IntegerType;
import net.percederberg.mibble.type.SizeConstraint;
import net.percederberg.mibble.type.StringType;
import net.percederberg.mibble.type.ValueConstraint;
import net.percederberg.mibble.type.ValueRangeConstraint;
import net.percederberg.mibble.value.NumberValue;
import net.percederberg.mibble.value.ObjectIdentifierValue;

public class Main {

    public static class MapValueComparator implements Comparator<Entry<String, Integer>> {
        @Override
        public int compare(Entry<String, Integer> me1, Entry<String, Integer> me2) {
            // Sorts entries by ascending value; equal values compare as 0, and Collections.sort is
            // stable, so tied entries keep the HashMap's iteration order.
            return me1.getValue().compareTo(me2.getValue());
        }
    }

    // 公用的MIB加载器，需要前后持有
    private static MibLoader loader = new MibLoader();
    // 最后一次加载的失败文件计数
    private static int lastLoadFliedCount = 0;
    // 加载错误信息详情
    private static Map<String, String> loadFaiedMessageDetails = new HashMap<>();
    // 成功加载的Mibs
    private static Map<String, List<JSONObject>> mibMap = new HashMap<>();

    /**
     * 1.获取 args 中以#分隔的多个路径或者文件 2.录入多路径后，重复加载，直到本次没有新加载成功的文件 3.返回加载记录详情
     */
    public static void main(String[] args) {
        // With no argument this object stays empty and is printed as {}, so a caller still gets
        // JSON to parse.
        JSONObject object = new JSONObject();

        if (args.length <= 0) {
            System.out.println(object);
            return;
        }

        List<String> paths = new ArrayList<>();
        // Only args[0] is read, e.g. "a.mib # dir/b.mib" yields the paths "a.mib" and "dir/b.mib";
        // an inner "##" yields an empty path, which then goes through loading like any other.
        for (String path : args[0].split("#")) {
            paths.add(path.trim());
        }

        // The static maps and counter are cleared before loading so the output covers only this
        // run; the JSON keys keep their exact spelling, which any consumer of this output must
        // match.
        if ((paths != null) && (paths.size() > 0)) {
            loadFaiedMessageDetails.clear();
            lastLoadFliedCount = 0;
            mibMap.clear();
            List<String> loadFiledmibs = repeatLoad(paths);
            object.put("faiedMessage", loadFaiedMessageDetails);
            object.put("loadFliedCount", lastLoadFliedCount);
            object.put("successMibMap", mibMap);
            object.put("filedmMibs", loadFiledmibs);
        }
        System.out.println(object);
    }

    /**
     * 加载mib文件
     */
    public static Collection<Mib> loadMib(String src) throws IOException, MibLoaderException {
        // Resolves src by asking the loader for an already loaded MIB by name, then by file, and
        // loads it only when neither is found; the result is every MIB the loader holds for the
        // same file as the resolved one.
        Mib mib = null;

        File file = new File(src);
        if (loader.getMib(src) != null) {
            mib = loader.getMib(src);
        } else if (loader.getMib(file) != null) {
            mib = loader.getMib(file);
        } else {
            if (file.exists()) {
                // The search path is cut to the file's parent directory, so imports resolve from
                // there; it is left unchanged when that directory is already registered, so
                // consecutive files from one folder don't reset it.
                if (!loader.hasDir(file.getParentFile())) {
                    loader.removeAllDirs();
                    loader.addDir(file.getParentFile());
                }
                mib = loader.load(file);
            } else {
                // A path that is not an existing file is passed as a name and resolved through the
                // loader's current search directories.
                mib = loader.load(src);
            }
        }

        Map<File, Mib> map = loader.getMibs(mib.getFile());
        return map.values();
    }

    /**
     * 重复加载失败的文件，直到本次全部失败或全部成功，退出递归
     *
     * @return 最终加载失败的路径
     */
    public static List<String> repeatLoad(List<String> paths) {
        // Each pass retries only the paths that failed in the previous pass, so the list strictly
        // shrinks until a pass fixes none or all succeed. For example, with 3 paths where 1 fails,
        // the second pass gets that 1 path; if it fails again, 1 == 1 and recursion stops. An
        // empty list returns at once. lastLoadFliedCount ends holding the failure count of the
        // final pass.
        List<String> loadFiledmibs = new ArrayList<>();
        for (String src : paths) {
            List<JSONObject> mibInfors = getMibsCollection(src);
            if (mibInfors == null) {
                loadFiledmibs.add(src);
            } else {
                // A path given twice overwrites its earlier entry.
                mibMap.put(src, mibInfors);
            }
        }

        lastLoadFliedCount = loadFiledmibs.size();
        if ((lastLoadFliedCount == paths.size()) || (loadFiledmibs.size() == 0)) {
            return loadFiledmibs;
        } else {
            return repeatLoad(loadFiledmibs);
        }
    }

    /**
     * 获取mib信息
     *
     * @param src 路径
     * @return mib信息列表，加载失败时返回null
     */
    public static List<JSONObject> getMibsCollection(String src) {
        // A load that succeeds but yields no analysable module returns an empty list, not null, so
        // it still counts as a success in repeatLoad.
        List<JSONObject> mibInfos = new ArrayList<>();
        try {
            Collection<Mib> collection = loadMib(src);
            for (Mib m : collection) {
                if (m != null) {
                    JSONObject mibInfo = analysisMib(m);
                    if (mibInfo != null) {
                        mibInfos.add(mibInfo);
                    }
                }
            }
            return mibInfos;
        } catch (MibLoaderException e) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            // The loader's error log is printed into a buffer so the whole multi-line report can
            // be stored as one string for the path.
            e.getLog().printTo(new PrintStream(output));
            loadFaiedMessageDetails.remove(src);
            // An entry written here is not removed if the same path succeeds in a later pass, so a
            // path can appear both in faiedMessage and in successMibMap.
            loadFaiedMessageDetails.put(src, output.toString());
            return null;
        } catch (Exception e) {
            loadFaiedMessageDetails.remove(src);
            // For exceptions other than MibLoaderException only the message is kept, which may be
            // null.
            loadFaiedMessageDetails.put(src, e.getMessage());
            return null;
        }
    }

    /**
     * 分析MIB数据
     */
    private static JSONObject analysisMib(Mib mib) throws Exception {
        // Returning null makes getMibsCollection skip this module instead of failing the whole
        // path.
        if (mib == null) {
            return null;
        }

        if ((mib.getRootSymbol() == null) || (mib.getRootSymbol().getOid() == null)) {
            return null;
        }

        List<MibNode> list = new ArrayList<>();
        MibInfo mibInfo = new MibInfo();
        MibModule module = new MibModule();

        module.setModuleName(mib.getName());
        module.setRootOid(mib.getRootSymbol().getOid().toString());

        // Each value symbol that has an OID becomes one MibNode; its index is the last OID
        // component and its parent name comes from the parent OID.
        for (MibSymbol symbol : mib.getAllSymbols()) {
            if (symbol instanceof MibValueSymbol) {
                MibValueSymbol value = (MibValueSymbol) symbol;
                ObjectIdentifierValue current = value.getOid();
                if (current == null) {
                    continue;
                }
                ObjectIdentifierValue parent = current.getParent();
                MibNode node = new MibNode();
                node.setName(value.getName());
                node.setType(value.getType().getName());
                node.setIndex(current.getValue());
                if (parent != null) {
                    node.setParentName(parent.getName());
                }
                node.setOid(value.getValue().toString());

                // Only object-type symbols get syntax, constraints, access, status, description,
                // indexes and table flags; notification types get only the object list, and every
                // other node keeps just its name, type and OID fields.
                if (value.getType() instanceof SnmpObjectType) {
                    SnmpObjectType snmpObject = (SnmpObjectType) value.getType();

                    MibType syntax = snmpObject.getSyntax();

                    // 依据不同ASN1tag处理类型
                    String numericalSyntax = getNumericalSyntax(syntax);
                    if (numericalSyntax != null) {
                        node.setNumericalSyntax(numericalSyntax);
                    }
                    node.setBaseSyntax(syntax.getName());
                    if (syntax.getReferenceSymbol() != null) {
                        node.setComposedSyntax(syntax.getReferenceSymbol().getName());
                    }

                    Constraint constraint = null;
                    // 依据基类型处理size List,value list
                    if (syntax instanceof StringType) {
                        constraint = ((StringType) syntax).getConstraint();
                        if (constraint instanceof SizeConstraint) {
                            node.setSizeList(((SizeConstraint) constraint).toString());
                        } else if (constraint instanceof ValueRangeConstraint) {
                            node.setSizeList(((ValueRangeConstraint) constraint).toString());
                        } else if (constraint instanceof ValueConstraint) {
                            node.setSizeList(((ValueConstraint) constraint).toString());
                        }
                    } else if (syntax instanceof IntegerType) {
                        IntegerType intSyntax = (IntegerType) syntax;
                        // Enumerated integer labels are collected as name to number; only symbols
                        // whose value type name is "Number" are kept. A number that does not fit
                        // an int makes parseInt throw, which getMibsCollection catches, failing
                        // the whole path.
                        if (intSyntax.hasSymbols()) {
                            MibValueSymbol[] symbols = intSyntax.getAllSymbols();
                            Map<String, Integer> hash = new HashMap<String, Integer>();
                            for (MibValueSymbol symbolItem : symbols) {
                                String typeName = symbolItem.getValue().getName();
                                if (typeName.equals("Number")) {
                                    NumberValue numberValue = (NumberValue) symbolItem.getValue();
                                    hash.put(symbolItem.getName(), Integer.parseInt(numberValue.toString()));
                                }
                            }
                            if (!hash.isEmpty()) {
                                // Stored ordered by numeric value, e.g. {down=2, up=1} becomes
                                // {up=1, down=2}.
                                node.setValueList(sortMapByValue(hash));
                            }
                        }
                    }

                    node.setAccess(snmpObject.getAccess().toString());
                    node.setStatus(snmpObject.getStatus().toString());
                    node.setDesc(snmpObject.getDescription());
                    List<SnmpIndex> indexList = snmpObject.getIndex();
                    if ((indexList != null) && (indexList.size() > 0)) {
                        List<String> indexes = new ArrayList<>();
                        // Each index entry uses the referenced value's name, or the type's name
                        // when the index names a type instead of a value.
                        for (SnmpIndex snmpIndex : indexList) {
                            MibValue v = snmpIndex.getValue();
                            if (v != null) {
                                indexes.add(v.getName());
                            } else {
                                MibType t = snmpIndex.getType();
                                if (t != null) {
                                    indexes.add(t.getName());
                                }
                            }
                        }
                        node.setIndexes(indexes);
                    }

                    node.setIsTable(value.isTable());
                    node.setIsTableRow(value.isTableRow());
                    node.setIsTableColumn(value.isTableColumn());
                    node.setIsScalar(value.isScalar());
                } else if (value.getType() instanceof SnmpNotificationType) {
                    SnmpNotificationType snmpNotification = (SnmpNotificationType) value.getType();
                    ArrayList<MibValue> objects = snmpNotification.getObjects();
                    if ((objects != null) && (objects.size() > 0)) {
                        List<String> objectList = new ArrayList<>();
                        ObjectIdentifierValue objectIdentifierValue = null;
                        for (MibValue mibValue : objects) {
                            if (mibValue instanceof ObjectIdentifierValue) {
                                objectIdentifierValue = (ObjectIdentifierValue) mibValue;
                                // Each notification object is stored as "name:oid", using the
                                // object's name and its OID text.
                                objectList.add(mibValue.getName() + ":" + objectIdentifierValue.toString());
                            }
                        }
                        node.setObjectList(objectList);
                    }
                } else if ((value.getType() instanceof SnmpTrapType)) {

                }
                list.add(node);
            } else if (symbol instanceof MibTypeSymbol) {

            }
        }
        // The module name is copied onto every node after the loop so each node can be read alone.
        for (MibNode node : list) {
            node.setModuleName(module.getModuleName());
        }

        module.setNodeCount(list.size());
        mibInfo.setMibModule(module);
        mibInfo.setMibNode(list);
        // fastjson builds the JSON from the bean getters, so the keys follow the getter names,
        // e.g. mibModule and mibNode.
        return (JSONObject) JSONObject.toJSON(mibInfo);
    }

    private static Map<String, Integer> sortMapByValue(Map<String, Integer> oriMap) {
        // Returns null for an empty map; the LinkedHashMap keeps the sorted insertion order
        // through JSON output.
        if ((oriMap == null) || oriMap.isEmpty()) {
            return null;
        }
        Map<String, Integer> sortedMap = new LinkedHashMap<String, Integer>();
        List<Entry<String, Integer>> entryList = new ArrayList<Entry<String, Integer>>(oriMap.entrySet());
        Collections.sort(entryList, new MapValueComparator());

        Iterator<Entry<String, Integer>> iter = entryList.iterator();
        Entry<String, Integer> tmpEntry = null;
        while (iter.hasNext()) {
            tmpEntry = iter.next();
            sortedMap.put(tmpEntry.getKey(), tmpEntry.getValue());
        }
        return sortedMap;
    }

    private static String getNumericalSyntax(MibType type) {
        // Each check passes a tag category and tag value; they are tried in this fixed order and
        // the first match wins.
        if (type.hasTag(0, 2)) {
            return "Integer32";
        } else if (type.hasTag(0, 4)) {
            return "Octets";
        } else if (type.hasTag(0, 6)) {
            return "Object Identifier";
        } else if (type.hasTag(1, 0)) {
            return "IPAddress";
        } else if (type.hasTag(1, 1)) {
            return "Counter";
        } else if (type.hasTag(1, 2)) {
            return "Gauge32";
        } else if (type.hasTag(1, 3)) {
            return "TimeTicks";
        } else if (type.hasTag(1, 4)) {
            return "Opaque";
        } else if (type.hasTag(1, 6)) {
            return "Counter64";
        } else if (type.hasTag(0, 16)) {
            return "Sequence";
        } else if (type.hasTag(0, 3)) {
            return "Octets";
        }
        // A type with none of the listed tags falls back to its own tag's text, and gets null only
        // when it has no tag.
        MibTypeTag tag = type.getTag();
        if (tag != null) {
            return tag.toString();
        }
        return null;
    }

}
