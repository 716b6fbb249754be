/*
 * Loads a YAML file into an ordered map, reads values by dot-separated paths and writes a changed
 * key back. update puts the key into the loaded map, then initMap folds dotted keys into their
 * nested maps before the result is dumped in block style. update writes only after a successful
 * load.
 */
package com.drarano.dview8.installtool;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YmlUtil {
    /**
     * Block style writes each nested key on its own indented line instead of inline braces.
     */
    private static final DumperOptions dumperOptions = new DumperOptions();

    /**
     * Holds the last loaded document. update changes this map, so later get calls see the new
     * value.
     */
    private LinkedHashMap<String, Object> data = new LinkedHashMap<String, Object>();

    /** Whether the last loadYml call read the file successfully. */
    private boolean loaded;

    static {
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    }

    public YmlUtil(String ymlFilePath) {
        loadYml(ymlFilePath);
    }

    public void loadYml(String ymlFilePath) {
        Yaml yaml = new Yaml(dumperOptions);
        try {
            loaded = false;
            data.clear();
            // Read errors are silently ignored, and update then writes nothing. An empty file
            // leaves the data empty.
            LinkedHashMap<String, Object> map = yaml.load(new FileReader(new File(ymlFilePath)));
            if (map != null) {
                data = map;
            }
            loaded = true;
        } catch (Exception e) {
        }
    }

    public boolean update(String ymlFilePath, String key, Object value) {
        if (!loaded) {
            return false;
        }
        try {
            Yaml yaml = new Yaml(dumperOptions);
            // maps is the same object as data, not a copy.
            LinkedHashMap<String, Object> maps = data;
            maps.put(key, value);
            // The writer is closed after dumping so the buffered output is flushed to the file.
            LinkedHashMap<String, Object> out = initMap(maps);
            try (FileWriter writer = new FileWriter(ymlFilePath)) {
                yaml.dump(out, writer);
            }

            return true;
        } catch (Exception e) {

            return false;
        }
    }

    /**
     * Returns a shallow copy of maps in which each dotted key is stored in its nested map and the
     * flat entry is dropped. With server:{port:80} and the key "server.port" set to 8080, the
     * shared server map gets port 8080 and "server.port" is not written.
     */
    public LinkedHashMap<String, Object> initMap(LinkedHashMap<String, Object> maps) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<String, Object>();

        result.putAll(maps);

        for (String key : maps.keySet()) {
            if (maps.get(key) == null) {
                // Null values in maps become "", but result was copied before this and keeps null
                // for keys without dots.
                maps.put(key, "");
            }

            if (key.split("\\.").length > 1) {
                String[] strKeys = key.split("\\.");
                Map<String, Object> pmap = new LinkedHashMap<String, Object>();
                for (int i = 0; i < strKeys.length; i++) {
                    if (i == strKeys.length - 1) {
                        pmap.put(strKeys[i], maps.get(key));
                        continue;
                    }
                    if (result.get(strKeys[i]) != null && i == 0) {
                        // The first segment is looked up in result, and deeper segments in the map
                        // reached so far.
                        pmap = (LinkedHashMap<String, Object>) result.get(strKeys[i]);
                    } else {
                        pmap = (LinkedHashMap<String, Object>) pmap.get(strKeys[i]);
                    }
                }
                result.remove(key);
            }
        }
        return result;
    }

    public Object get(String nodeKey) {
        Object value = null;

        String[] strKeys = nodeKey.split("\\.");

        LinkedHashMap<String, Object> current = data;

        // A single-segment key returns the raw value. Nested lookups return leaf values as
        // strings, and a missing segment yields null.
        if (strKeys.length == 1) {
            return data.get(strKeys[0]);
        }

        // After a leaf value, current becomes an empty map, so any further segment returns null.
        // With a:{b:5}, "a.b" gives "5" and "a.b.c" gives null.
        for (String strKey : strKeys) {
            Object obj = current.get(strKey);
            if (obj == null) {
                return null;
            }
            if (obj != null) {
                if (obj instanceof LinkedHashMap) {
                    current = (LinkedHashMap<String, Object>) obj;
                    value = obj;
                } else {
                    value = obj.toString();
                    current = new LinkedHashMap<String, Object>();
                }
            }
        }
        return value;
    }

}
