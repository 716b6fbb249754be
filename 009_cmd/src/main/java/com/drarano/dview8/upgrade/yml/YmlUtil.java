/*
 * Reads a YAML file into an ordered map of nested maps, looks values up by dotted key paths, and
 * writes a value back by putting it into the top-level map, folding dotted keys into the nested
 * maps and dumping the result. Each instance holds its own map and a flag that lets update write
 * only after a successful load. The static methods share one instance and its file, so setYmlFile
 * must be called before getByKey or saveOrUpdateByKey.
 */
package com.drarano.dview8.upgrade.yml;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;

public class YmlUtil {

    private static final DumperOptions OPTIONS;

    static {
        OPTIONS = new DumperOptions();
        // Block style dumps nested maps as indented lines instead of inline braces.
        OPTIONS.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
    }

    private LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>();

    /** Whether the last loadYml call read the file successfully. */
    private boolean loaded;

    /** The file that the static methods read and write (set by setYmlFile). */
    private static File ymlFile;

    private static YmlUtil ymlData;

   public YmlUtil(String path) {
       loadYml(path);
   }

    public void loadYml(String path) {
        Yaml yaml = new Yaml(OPTIONS);
        try {
            // The map is cleared first, so a file that fails to load leaves an empty map instead
            // of the previous contents. An empty file also leaves it empty.
            loaded = false;
            dataMap.clear();
            // An empty document makes load return null; a root that is not a mapping fails the
            // cast, which the catch absorbs, leaving loaded false.
            LinkedHashMap<String, Object> map = yaml.load(new FileReader(new File(path)));
            if (map != null) {
                dataMap = map;
            }
            loaded = true;
        }catch (Exception ignore){}
    }

    public boolean update(String dest,String configKey,Object value){
        if (!loaded) {
            return false;
        }
        try {
            Yaml yaml = new Yaml(OPTIONS);
            // resMap is the same object as dataMap, so the put changes the in-memory data even
            // when the dump then fails.
            LinkedHashMap<String, Object> resMap = dataMap;
            resMap.put(configKey,value);
            resMap = initMap(resMap);
            yaml.dump(resMap, new FileWriter(dest));
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    // Moves values stored under dotted keys into the nested maps they address.
    public LinkedHashMap<String, Object> initMap(LinkedHashMap<String, Object> map) {
        LinkedHashMap<String, Object> result = new LinkedHashMap<>();
        result.putAll(map);
        for (String s : map.keySet()) {
            // The empty string goes into the input map only, so a dotted key's null value lands in
            // the nested map as an empty string.
            if(map.get(s)==null){
                map.put(s,"");
            }
            // For "a.b.c" with value 5, tarMap becomes result's map under "a", then its map under
            // "b", and c=5 is put there, in place in the shared nested maps. A missing middle
            // segment leaves tarMap null and throws, which update turns into false.
            if (s.split("\\.").length > 1) {
                String[] key = s.split("\\.");
                Map<String, Object> tarMap = new LinkedHashMap<>();
                for (int i = 0; i < key.length; i++) {
                    if (i == key.length - 1) {
                        tarMap.put(key[i], map.get(s));
                    } else {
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

    public Object get(String configKey){
        Object result = null;
        String[] configKeys = configKey.split("\\.");

        // A single segment returns the stored object as is, without string conversion.
        if(configKeys.length == 1){
            return dataMap.get(configKeys[0]);
        }
        LinkedHashMap<String, Object> searchData = dataMap;
        for(String key:configKeys){
            Object o = searchData.get(key);
            // A missing segment, or one below a plain value, gives null.
            if(o!=null){
                if(o instanceof LinkedHashMap){
                    searchData = (LinkedHashMap<String, Object>) o;
                    result = o;
                }else{
                    // A scalar is returned as its string, so "a.b" over a->{b->9} gives "9"; any
                    // later segment then finds nothing and gives null.
                    result = o.toString();
                    searchData = new LinkedHashMap<>();
                }
            }else{
                return null;
            }
        }
        return result;
    }

    public static void setYmlFile(File file) throws FileNotFoundException {
        // The existence check runs before loading; a file that exists but fails to parse is still
        // installed, and later writes then throw IOException.
        if (!file.exists()) {
            throw new FileNotFoundException(file.getPath());
        }
        ymlFile = file;
        ymlData = new YmlUtil(file.getPath());
    }

    public static Object getByKey(String key) {
        return ymlData.get(key);
    }

    public static void saveOrUpdateByKey(String key, Object value) throws IOException {
        if (!ymlData.update(ymlFile.getPath(), key, value)) {
            throw new IOException("can not write " + key + " to " + ymlFile.getPath());
        }
    }

    public static void main(String[] args) {
        // Loads a fixed path and prints the value under one dotted key.
        String pString="E:\\D-View 8\\kafka\\config\\server.properties";
        YmlUtil ymlUtil = new YmlUtil(pString);
        System.out.println(ymlUtil.get("advertised.listeners"));
    }
}
