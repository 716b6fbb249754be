/*
 * Loads a YAML file into an ordered map at construction, reads values by dotted key paths, and
 * writes the map back with one key changed. update puts the key into the loaded map itself, so
 * changes build up across calls on one instance and are seen by get. Before dumping, initMap folds
 * dotted keys into the nested maps they name. Output is written in block style.
 */
package com.drarano.dview8.probe.utils;

import com.drarano.dview8.common.utils.Utils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YmlUtil {

    private static final Logger log = LoggerFactory.getLogger(YmlUtil.class);

    /**
     * One shared block-style option set is used for every Yaml instance, for both loading and
     * dumping.
     */
    private final static DumperOptions OPTIONS = new DumperOptions();

    static {
        OPTIONS.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    }

    private LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>();

    public YmlUtil(String path) {
        loadYml(path);
    }

    public void loadYml(String path) {
        Yaml yaml = new Yaml(OPTIONS);
        try {
            // Clearing first means a failed load leaves an empty map, not the previous contents.
            // An empty file loads as null and is replaced below.
            dataMap.clear();
            dataMap = yaml.load(new FileReader(new File(path)));
            if (dataMap == null) {
                dataMap = new LinkedHashMap<>();
            }
        } catch (Exception e) {
            log.error("loadYml Exception:{}", Utils.getErrorMsg(e));
        }

    }

    public boolean update(String dest, String configKey, Object value) {
        try {
            Yaml yaml = new Yaml(OPTIONS);
            // resMap is the same object as dataMap, so the put changes the loaded data, and later
            // get calls see it.
            LinkedHashMap<String, Object> resMap = dataMap;
            resMap.put(configKey, value);
            resMap = initMap(resMap);
            yaml.dump(resMap, new FileWriter(dest));
            return true;
        } catch (Exception e) {
            log.error("update Yml Exception:{}", Utils.getErrorMsg(e));
            return false;
        }
    }

    /**
     * 将带.的字符串 key 转换成数组
     *
     * @param map
     * @return 初始化后的 map 对象
     */
    private LinkedHashMap<String, Object> initMap(LinkedHashMap<String, Object> map) {
        // result is a shallow copy, so nested maps it holds are the same objects as in dataMap,
        // and writes into them change dataMap too. For example, with "server" mapped to {port:
        // 80}, key "server.port" = 90 walks into that map, sets port to 90, then removes the flat
        // key.
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        result.putAll(map);
        for (String s : map.keySet()) {
            if (map.get(s) == null) {
                // Null values are replaced with "" in the input map. result was copied before
                // this, so only dotted keys carry "" into the output, and plain keys keep null.
                map.put(s, "");
            }
            if (s.split("\\.").length > 1) {
                String key[] = s.split("\\.");
                Map<String, Object> tarMap = new LinkedHashMap<>();
                for (int i = 0; i < key.length; i++) {
                    if (i == key.length - 1) {
                        tarMap.put(key[i], map.get(s));
                    } else {
                        // Only the first segment is looked up in result. If it is missing, tarMap
                        // becomes null on the next step, the put fails, and update returns false.
                        if (result.get(key[i]) != null && i == 0) {
                            tarMap = (LinkedHashMap<String, Object>) result.get(key[i]);
                        } else {
                            tarMap = (LinkedHashMap<String, Object>) tarMap.get(key[i]);
                        }
                    }
                }
                result.remove(s);
            }
        }
        return result;
    }

    public Object get(String configKey) {
        if (dataMap == null) {
            return null;
        }
        Object result = null;
        String[] configKeys = configKey.split("\\.");
        // A single-segment key returns the raw stored object, which may be a map or an Integer. A
        // dotted path returns a string, so a nested port of 8080 comes back as "8080".
        if (configKeys.length == 1) {
            return dataMap.get(configKeys[0]);
        }
        LinkedHashMap<String, Object> serachData = dataMap;
        for (String key : configKeys) {
            // A missing segment, or one below a plain value, gives null. A key that ends on a map
            // returns null.
            Object o = serachData.get(key);
            if (o != null) {
                if (o instanceof LinkedHashMap) {
                    serachData = (LinkedHashMap<String, Object>) o;
                } else {
                    result = o.toString();
                    serachData = new LinkedHashMap<>();
                }
            } else {
                return null;
            }
        }
        return result;
    }
}
