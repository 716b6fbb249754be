/*
 * Upgrades the built-in template data of the dview8 PostgreSQL database from a folder of generated
 * SQL files. upgradeTemplate runs the steps in a fixed order, and a non-zero code from any of the
 * first three steps aborts the rest. First, basic table files are run through
 * CreateSqlFile.executeSql with psql. Next, a JDBC connection is opened into the shared static
 * connection. Then each template file's INSERT lines are parsed into JSON records and reconciled
 * against the rows whose document has isBuiltIn 'true', by updating matches, deleting unmatched
 * rows and inserting leftovers. Finally, each table named in tableList.json has its document 'id'
 * key renamed. Every query helper uses the static connection, so connectPsql must succeed before
 * any of them runs.
 */
package com.drarano.dview8.installtool;

import com.alibaba.fastjson.JSONArray;
import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;
import com.drarano.dview8.common.model.template.DeviceCategory;
import com.drarano.dview8.common.model.template.DeviceType;
import com.drarano.dview8.common.model.template.MonitorCategory;
import com.drarano.dview8.common.model.template.MonitorTemplate;
import com.drarano.dview8.common.model.template.PanelTemplate;
import com.drarano.dview8.common.model.template.VendorTemplate;
import com.drarano.dview8.common.utils.FieldNamesUtils;
import com.drarano.dview8.common.utils.Utils;
import com.google.gson.Gson;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.postgresql.util.PSQLException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.core.io.ClassPathResource;

/**
 * The type Upgrade dev template.
 *
 */
@ComponentScan(basePackages = "com.drarano.dview8")
public class UpgradeDevTemplate {
    /**
     * The constant log.
     */
    private static final Logger logger = LoggerFactory.getLogger(UpgradeDevTemplate.class);

    /**
     * The Db connection.
     */
    private static Connection connection;
    /**
     * Loaded from the classpath tableList.json on first use. It maps a table name to the key that
     * the document 'id' is renamed to, and an empty value is treated as "id".
     */
    private static JSONObject tableList = null;

    /**
     * Tables reconciled record by record in upgradeTemplateFiles. Files named after them are
     * skipped by updateBasicTables so they are not also run as plain SQL.
     */
    private static List<String> templateTableNames = 
        Arrays.asList(
            "DView8_PanelTemplate",
            "DView8_MonitorTemplate",
            "DView8_MonitorCategory",
            "DView8_VendorTemplate",
            "DView8_ConfigurationCategory",
            "DView8_ConfigurationTemplate",
            "DView8_DeviceCategory",
            "DView8_DeviceType",
            "DView8_DeviceTemplate"
        );

    /**
     * Upgrade template int.
     *
     * @param sqlFolder the sql folder
     * @param username  the username
     * @param password  the password
     * @param host      the host
     * @param port      the port
     * @param binPath   the path where psql exists
     * @return the int
     */
    public static int upgradeTemplate(String sqlFolder, String username, String password, String host, Integer port, String binPath) {
        int resultCode = 0;
        // Basic tables go through psql before any JDBC connection exists, so a failure here
        // returns without connecting.
        int upsertResult = updateBasicTables(sqlFolder, username, password, host, port, binPath);
        if (upsertResult != 0) {
            return upsertResult;
        }
        // connectPsql keeps an already open static connection and returns 0 for it without
        // reconnecting.
        int sourceResult = connectPsql(username, password, host, port.toString());
        if (sourceResult != 0) {
            return sourceResult;
        }

        // Template reconciliation needs the connection opened just above, because all of its reads
        // and writes go through it.
        upsertResult = upgradeTemplateFiles(sqlFolder);
        if (upsertResult != 0) {
            return upsertResult;
        }

        // loadTableList also assigns the field itself, so the file is read at most once per
        // process unless it failed to load.
        if (tableList == null) {
            tableList = loadTableList();
        }

        // The returned code is whatever the statement for the last table in iteration order gave.
        for (String key : tableList.keySet()) {
            String idName = tableList.getString(key);
            if (idName.equals("")) {
                idName = "id";
            }
    
            // For key DView8_Role with value "roleId", {"id":"r1","name":"x"} becomes
            // {"roleId":"r1","name":"x"}: a new object carrying the old id value under the new key
            // is concatenated with the document minus 'id'. Rows without an 'id' key are left as
            // they are.
            String sql = " UPDATE " + key + " SET document = jsonb_build_object('" + idName + "', document->'id') || document -'id'  WHERE document ? 'id'; ";
    
            upsertResult = executeChange(sql);
        }
        // Closing here ends the shared connection that every helper used.
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        return upsertResult;
    }

    /**
     * update Basic table.
     *
     * @param filePath the file path
     * @return the int
     */
    private static int updateBasicTables(String filePath, String username, String password, String host, Integer port, String binPath) {
        int upgradeRes = 0;
        // Surrounding double quotes are removed for listing only, so a quoted argument such as
        // "C:/sql" with its quotes still lists the folder C:/sql.
        String sqlFolder = filePath.replaceAll("\"", "");
        logger.info("sqlFolder:" + sqlFolder);
        String[] files = new File(sqlFolder).list();
        logger.info("files:" + files);

        // Template tables, schema, builtin, index and trigger scripts and system.js are never
        // executed here. The template tables are handled later by upgradeTemplateFiles.
        for (String fileName : files) {
            if (fileName.equals("DView8_DeviceTemplate.sql") || fileName.equals("system.js") || fileName.equals("schema.sql")
                || fileName.equals("builtin.sql") || fileName.equals("index.sql") || fileName.equals("trigger.sql")
                || templateTableNames.contains(fileName.replace(".sql", ""))) {
                continue;
            }

            // The two lists are rebuilt for each file, and only membership matters. Both kinds go
            // through the same executeSql call.
            List<String> upsertKeyTables = new ArrayList<>();
            upsertKeyTables.add("DView8_PanelTemplate");
            upsertKeyTables.add("DView8_MonitorTemplate");
            upsertKeyTables.add("DView8_MonitorCategory");
            upsertKeyTables.add("DView8_VendorTemplate");
            upsertKeyTables.add("DView8_ConfigurationCategory");
            upsertKeyTables.add("DView8_ConfigurationTemplate");
            upsertKeyTables.add("DView8_DeviceCategory");
            upsertKeyTables.add("DView8_DeviceType");
            upsertKeyTables.add("template_config_view");
            upsertKeyTables.add("DView8_Email");
            upsertKeyTables.add("DView8_AlarmRuleDefine");
            upsertKeyTables.add("DView8_NotificationSoundSetting");
            upsertKeyTables.add("sFlow_NicVendorMapping");

            List<String> updateKeyTables = new ArrayList<>();
            updateKeyTables.add("DView8_PortGlobalSetting");
            updateKeyTables.add("DView8_Role");

            // Only files named after a listed table are executed. The final true argument is
            // passed to CreateSqlFile.executeSql together with the psql bin path, and the first
            // non-zero result stops the loop.
            if (upsertKeyTables.contains(fileName.replace(".sql", "")) || updateKeyTables.contains(fileName.replace(".sql", ""))) {
                // The path is built from the unstripped filePath argument, not from sqlFolder.
                upgradeRes = CreateSqlFile.executeSql(filePath + "/" + fileName, username, password, host, port, binPath, true);
                if (upgradeRes != 0) {
                    return upgradeRes;
                }
            }
        }
 
        logger.debug("[upsertBasicTable Update] Success");
        // Returns 0 when every executed file succeeded or when no file matched a listed table.
        return upgradeRes;        
    }

    /**
     * Each file whose name, minus .sql or .js, is a template table is parsed and sent to a
     * reconciler. The two extra arguments name a linked table and a document key. They decide
     * whether an unmatched built-in row is still referenced and must be kept.
     */
    private static int upgradeTemplateFiles(String filePath) {
        int resultCode = 0;
        String sqlFolder = filePath.replaceAll("\"", "");
        logger.info("sqlFolder:" + sqlFolder);
        String[] files = new File(sqlFolder).list();
        logger.info("files:" + files);
        // Files are processed in File.list order, which carries no ordering guarantee, so the
        // tables are reconciled in that order.
        for (String fileName : files) {
            // For example, "DView8_MonitorTemplate.sql" becomes "DView8_MonitorTemplate".
            String templateName = fileName.replace(".sql", "").replace(".js", "");
            if (templateTableNames.contains(templateName)) {
                String fullPath = sqlFolder + "/" + fileName;
                logger.info("filePath:" + fullPath);
                List<com.alibaba.fastjson.JSONObject> updateRecords = readUpdateRecords(fullPath);
                if ("DView8_DeviceTemplate".equals(templateName)) {
                    // Device templates are reconciled differently, because they keep links to
                    // user-made monitor and configuration templates and are deleted without a
                    // reference check.
                    upgradeDeviceTemplates(updateRecords);
                } else if ("DView8_DeviceType".equals(templateName)) {
                    upgradeTable(updateRecords, DeviceType.class, "DView8_DeviceTemplate", "id");
                } else if ("DView8_DeviceCategory".equals(templateName)) {
                    upgradeTable(updateRecords, DeviceCategory.class, "DView8_DeviceTemplate", "deviceCategory");
                } else if ("DView8_VendorTemplate".equals(templateName)) {
                    upgradeTable(updateRecords, VendorTemplate.class, "DView8_DeviceTemplate", "vendorTemId");
                } else if ("DView8_MonitorCategory".equals(templateName)) {
                    upgradeTable(updateRecords, MonitorCategory.class, "DView8_MonitorTemplate", "monitorCategoryId");
                } else if ("DView8_MonitorTemplate".equals(templateName)) {
                    upgradeTable(updateRecords, MonitorTemplate.class, "DView8_DeviceTemplate", "monitorTemId");
                } else if ("DView8_ConfigurationCategory".equals(templateName)) {
                    upgradeTable(updateRecords, ConfigurationCategory.class, "DView8_ConfigurationTemplate", "configCategoryName");
                } else if ("DView8_ConfigurationTemplate".equals(templateName)) {
                    upgradeTable(updateRecords, ConfigurationTemplate.class, "DView8_DeviceTemplate", "configId");
                } else if ("DView8_PanelTemplate".equals(templateName)) {
                    upgradeTable(updateRecords, PanelTemplate.class, "DView8_DeviceTemplate", "panelId");
                }
            }
        }
        return resultCode;
    }

    /**
     * Reconciles the built-in device templates. For each existing built-in row, it finds the
     * incoming record with the same key, where deviceTemId or id on either side counts. It copies
     * the ids of non-built-in monitor and configuration templates that the row already linked into
     * that record, then overwrites the row. Unmatched built-in rows are deleted, and incoming
     * records left over are inserted.
     */
    private static void upgradeDeviceTemplates(List<com.alibaba.fastjson.JSONObject> updateRecords) {
        long startTime = System.currentTimeMillis();
        String pkColName = "deviceTemId";
        String refTableName = "DView8_DeviceTemplate";
        // Only built-in rows are compared, so device templates created by users are never updated
        // or deleted here.
        List<com.alibaba.fastjson.JSONObject> refRecords = queryDocuments("SELECT document FROM " + refTableName + " WHERE document->>'isBuiltIn' = 'true'; ");
        int update = 0, delete = 0, insert = 0;
        for (com.alibaba.fastjson.JSONObject refRecord : refRecords) {
            boolean isMatching = false;
            for (com.alibaba.fastjson.JSONObject updateRec : updateRecords) {
                // The existing row's key prefers deviceTemId and falls back to id, and it is also
                // the id used for the UPDATE.
                String pkVal = refRecord.getString(pkColName) != null ? refRecord.getString(pkColName) : refRecord.getString("id");
                // An existing {"deviceTemId":"d1"} matches an incoming {"id":"d1"} as well as an
                // incoming {"deviceTemId":"d1"}.
                if (pkVal.equals(updateRec.getString(pkColName)) || pkVal.equals(updateRec.getString("id"))) {
                    isMatching = true;
                    JSONArray monitorTemplateIds = refRecord.getJSONArray("monitorTemplateIds");
                    if (!Utils.isEmpty(monitorTemplateIds)) {
                        List<String> monitorIdList = monitorTemplateIds.toJavaList(String.class);
                        // One placeholder is made per linked id, so three ids give "IN (?,?,?)".
                        // The unquoted Id names the same column as id in PostgreSQL.
                        String monitorQuerySql = "SELECT document FROM DView8_MonitorTemplate WHERE Id IN ("
                            + String.join(",", Collections.nCopies(monitorIdList.size(), "?"))
                            + ") AND document->>'isBuiltIn' != 'true'; ";
                        List<com.alibaba.fastjson.JSONObject> monitorTemplateIdRecords = queryDocuments(monitorQuerySql, monitorIdList);
                        // Only linked monitor templates that are not built-in are carried over,
                        // because built-in links come from the incoming record itself.
                        if (monitorTemplateIdRecords != null && monitorTemplateIdRecords.size() > 0) {
                            // mergeIds adds the ids into the updateRec array itself. If that array
                            // is absent, an empty one is stored first.
                            if (updateRec.getJSONArray("monitorTemplateIds") == null) {
                                updateRec.put("monitorTemplateIds", new JSONArray());
                            }
                            // If the incoming record has [m1] and the old row linked user template
                            // m9, the array becomes [m1, m9]. An id already present is not added
                            // twice.
                            mergeIds(monitorTemplateIdRecords, "monitorTemId", updateRec.getJSONArray("monitorTemplateIds"));
                        }
                    }

                    JSONArray configTemplateIds = refRecord.getJSONArray("configTemplateIds");
                    if (!Utils.isEmpty(configTemplateIds)) {
                        List<String> configIdList = configTemplateIds.toJavaList(String.class);
                        String configQuerySql = "SELECT document FROM DView8_ConfigurationTemplate WHERE Id IN ("
                            + String.join(",", Collections.nCopies(configIdList.size(), "?"))
                            + ") AND document->>'isBuiltIn' != 'true'; ";
                        List<com.alibaba.fastjson.JSONObject> configTemplateIdRecords = queryDocuments(configQuerySql, configIdList);
                        // Unlike the monitor branch, an empty result still leaves an empty
                        // configTemplateIds array on the record.
                        if (configTemplateIdRecords != null) {
                            if (updateRec.getJSONArray("configTemplateIds") == null) {
                                updateRec.put("configTemplateIds", new JSONArray());
                            }
                            mergeIds(configTemplateIdRecords, "configId", updateRec.getJSONArray("configTemplateIds"));
                        }
                    }

                    // renameIdKey changes and returns the same object, so the remove below still
                    // finds it in the list.
                    updateRec = renameIdKey(updateRec, pkColName);
                    updateRecord(updateRec, refTableName, pkVal);
                    // The matched record is removed so it is not inserted later. The break that
                    // follows stops iteration over the list just changed.
                    updateRecords.remove(updateRec);
                    update++;
                    break;
                }
            }
            if (!isMatching) {
                deleteRecord(refTableName, refRecord.getString(pkColName));
                delete++;
            }
        }
        // Records that matched no built-in row are new, and each is inserted with its deviceTemId
        // as the row id.
        if (!updateRecords.isEmpty()) {
            for (com.alibaba.fastjson.JSONObject updateRec : updateRecords) {
                updateRec = renameIdKey(updateRec, pkColName);
                insertRecord(updateRec, refTableName, updateRec.getString(pkColName));
                insert++;
            }
        }
        logger.info("DeviceTemplate have been upgraded, update: {}, deleet: {}, insert: {}", update, delete, insert);
        logger.info("----({} ms)----", (System.currentTimeMillis() - startTime));
    }

    /**
     * Generic reconciliation for one template table, whose name and key column come from refClass
     * through FieldNamesUtils. Matches are updated and leftovers inserted, as for device
     * templates. An unmatched built-in row is deleted only if no document in linkedTable has
     * relateKey equal to the row's own relateKey value.
     */
    private static <T> void upgradeTable(List<com.alibaba.fastjson.JSONObject> updateRecords, Class<T> refClass, String linkedTable, String relateKey) {
        long startTime = System.currentTimeMillis();
        String refTableName = FieldNamesUtils.getTableName(refClass.getName());
        String pkColName = FieldNamesUtils.getPKColumnName(refClass);
        String refBuiltInQuery = "SELECT document FROM " + refTableName + " WHERE document->>'isBuiltIn' = 'true' ";
        List<com.alibaba.fastjson.JSONObject> refRecords = queryDocuments(refBuiltInQuery);
        int update = 0, delete = 0, insert = 0;
        for (com.alibaba.fastjson.JSONObject refRecord : refRecords) {
            boolean isMatching = false;
            for (com.alibaba.fastjson.JSONObject updateRecord : updateRecords) {
                // The key of the existing row prefers the class's key column and falls back to id.
                String pkVal = refRecord.getString(pkColName) != null ? refRecord.getString(pkColName) : refRecord.getString("id");
                if (pkVal.equals(updateRecord.getString(pkColName)) || pkVal.equals(updateRecord.getString("id"))) {
                    isMatching = true;
                    // The matched record is removed from the list first, and the break right after
                    // ends the loop over it.
                    updateRecords.remove(updateRecord);
                    updateRecord = renameIdKey(updateRecord, pkColName);
                    updateRecord(updateRecord, refTableName, pkVal);
                    update++;
                    break;
                }
            }
            if (!isMatching) {
                // For MonitorCategory, a row whose monitorCategoryId is "c5" is kept while any
                // DView8_MonitorTemplate document has monitorCategoryId "c5". relateKey is placed
                // in the SQL text, and the value is bound as a parameter.
                String refQuery = "SELECT document FROM " + linkedTable + " WHERE document->>'" + relateKey + "' = ?";
                List<com.alibaba.fastjson.JSONObject> refResult = queryDocuments(refQuery, Collections.singletonList(refRecord.getString(relateKey)));
                if (refResult == null || refResult.size() == 0) {
                    deleteRecord(refTableName, refRecord.getString(pkColName));
                    delete++;
                }
            }
        }
        // What is left are records with no existing built-in row, and each is inserted under its
        // key column value.
        if (!updateRecords.isEmpty()) {
            for (com.alibaba.fastjson.JSONObject updateRecord : updateRecords) {
                updateRecord = renameIdKey(updateRecord, pkColName);
                insertRecord(updateRecord, refTableName, updateRecord.getString(pkColName));
                insert++;
            }
        }
        logger.info("{} have been upgraded, update: {}, deleet: {}, insert: {}", refClass, update, delete, insert);
        logger.info("----({} ms)----", (System.currentTimeMillis() - startTime));
    }

    /**
     * Read File records.
     *
     * @param fileName the String
     * @return the List
     */
    private static List<com.alibaba.fastjson.JSONObject> readUpdateRecords(String fileName) {   
        // Only lines starting with "INSERT INTO " produce records, and other lines in the file are
        // ignored.
        List<com.alibaba.fastjson.JSONObject> updateRecords = new ArrayList<>();             
    
        BufferedReader bufReader = null;
        try {
            bufReader = new BufferedReader(new InputStreamReader(new FileInputStream(fileName),"UTF-8"));
            while (bufReader.ready()) {
                String str = bufReader.readLine();
                // The data lines are CreateSqlFile's INSERT lines, which end in the JSON literal
                // followed by "'; ". The + 26 is the length of the "DO UPDATE SET document = '"
                // marker; the quotes doubled for SQL are undone.
                if (str.startsWith("INSERT INTO ")) {
                    int startIndex = str.indexOf("DO UPDATE SET document = '") + 26;
                    int endIndex = str.length() - 3;
                    // A line ending in DO UPDATE SET document = '{"name":"It''s"}'; followed by a
                    // space yields {"name":"It's"}.
                    str = str.substring(startIndex, endIndex).replace("''", "'");
                    updateRecords.add(com.alibaba.fastjson.JSONObject.parseObject(str));
                }
            }
        } catch (IOException e) {
            // After a read error, the records parsed so far are still returned, and the caller
            // cannot tell that the file was cut short.
            logger.info("catch IOException- filePath:", fileName);
        } finally {
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return updateRecords;
    }

    /**
     * Appends each record's pkColName value to refIds, keeping existing order and skipping values
     * already present by string equality.
     */
    private static void mergeIds(List<com.alibaba.fastjson.JSONObject> updateRecords, String pkColName, JSONArray refIds) {
        // When refIds is null, the ids are collected into a new local array that the caller never
        // sees.
        if (refIds == null) {
            refIds = new JSONArray();
        }
        for (com.alibaba.fastjson.JSONObject updateRecord : updateRecords) {
            String updateRecordId = updateRecord.getString(pkColName);
            if (!refIds.contains(updateRecordId)) {
                refIds.add(updateRecordId);
            }
        }
    }

    /**
     * Rename the key of id to the primary key name in the PO.
     *
     * @param json  the JSONObject
     * @param pkColName  the PO's primary key name.
     */
    private static com.alibaba.fastjson.JSONObject renameIdKey(com.alibaba.fastjson.JSONObject json, String pkColName) {
        // When the key column is id, nothing changes.
        if (pkColName.equals("id")) {
            return json;
        }
        if (json.containsKey("id")) {
            // With panelId, {"id":"p1","name":"x"} becomes {"name":"x","panelId":"p1"}. An
            // existing panelId is overwritten by the id value, and the object is changed in place.
            json.put(pkColName, json.get("id"));
            json.remove("id");
        }
        return json;
    }

    /**
     * Connect to psql.
     *
     * @param username the String
     * @param password the String
     * @param ip       the String
     * @param port     the String
     * @return 0 : success, 1 : failure.
     */
    public static int connectPsql(String username, String password, String ip, String port) {
        int resultCode = 0;
        String url = String.format("jdbc:postgresql://%s:%s/%s?stringtype=unspecified", ip, port, "dview8");
        try {
            // An open connection is reused, and the given credentials are then ignored.
            if (connection == null) {
                connection = DriverManager.getConnection(url, username, password);
                logger.info("---Connect to psql successfully---");
            }
            
        }catch (PSQLException e) {
            // SQLState 42P04 means the database already exists. Any other PSQLException is
            // reported as failure.
            if ("42P04".equals(e.getSQLState())) {
                resultCode = 0;
                logger.info("dview8 database is created already.");
            } else {
                logger.error("[connect to psql is failure] {}", e.getMessage());
                resultCode = 1;
            }
        } catch (Exception e) {
            logger.error(String.format("[connect to psql is failure] {}", e.getMessage()));
            resultCode = 1;
        }
        return resultCode;
  }

    /**
     * Query documents.
     *
     * @param docQuery the String
     * @return the List
     */
    private static List<com.alibaba.fastjson.JSONObject> queryDocuments(String docQuery) {
        // For queries without placeholders.
        return queryDocuments(docQuery, new ArrayList<String>());
    }

    /**
     * Parameters are bound as strings to the placeholders in list order.
     */
    private static List<com.alibaba.fastjson.JSONObject> queryDocuments(String docQuery, List<String> params) {
        ResultSet resultSet;
        String doc;
        List<com.alibaba.fastjson.JSONObject> result = new ArrayList<>();
        try (PreparedStatement statement = connection.prepareStatement(docQuery)) {
            for (int i = 0; i < params.size(); i++) {
                statement.setString(i + 1, params.get(i));
            }
            resultSet = statement.executeQuery();
            while (resultSet.next()) {
                doc = resultSet.getString("document");
                // Each row's document text is parsed with Gson into a fastjson JSONObject.
                com.alibaba.fastjson.JSONObject docObject = new Gson().fromJson(doc, com.alibaba.fastjson.JSONObject.class);
                result.add(docObject);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Update the json document in the database.
     *
     * @param json  the JSONObject
     * @param table the String
     * @param id    the String
     */
    private static void updateRecord(com.alibaba.fastjson.JSONObject json, String table, String id) {
        // The row is found by its id column, and the table name is placed in the SQL text. A row
        // count of zero is only logged.
        String toUpdateSql = String.format("UPDATE %s SET document = ? WHERE id = ?; ", table);
        try (PreparedStatement statement = connection.prepareStatement(toUpdateSql)) {
            statement.setString(1, json.toString());
            statement.setString(2, id);
            int upgradeStatus = statement.executeUpdate();
            if (upgradeStatus == 0) {
                logger.info("[toUpdateOld] updated failure sql:{} id:{}", toUpdateSql, id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Delete the json document in the database.
     *
     * @param table the String
     * @param id    the String
     */
    private static void deleteRecord(String table, String id) {
        // Deletes by the id column, and a missing row only produces a log line.
        String toDeleteSql = String.format("DELETE FROM %s WHERE id = ?; ", table);
        try (PreparedStatement statement = connection.prepareStatement(toDeleteSql)) {
            statement.setString(1, id);
            int upgradeStatus = statement.executeUpdate();
            if (upgradeStatus == 0) {
                logger.info("[toDeleteOld] deleted failure sql:{}", id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Insert the json document into the database.
     *
     * @param json  the JSONObject
     * @param table the String
     * @param id    the String
     */
    private static void insertRecord(com.alibaba.fastjson.JSONObject json, String table, String id) {
        // The values are bound by position, so the table's first column receives the id and the
        // second the document text.
        String toInsertSql = String.format("INSERT INTO %s VALUES (?, ?); ", table);
        try (PreparedStatement statement = connection.prepareStatement(toInsertSql)) {
            statement.setString(1, id);
            statement.setString(2, json.toString());
            int upgradeStatus = statement.executeUpdate();
            if (upgradeStatus == 0) {
                logger.info("[toInsertNew] inserted failure sql:{}", id);
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Execute change.
     * Execute change on the configured database according to sql.
     *
     * @param sql the String
     * @return 0 : success, 1 : failure.
     */
    private static int executeChange(String sql) {
        try {
            // Runs the statement as plain text without parameters, so the caller's SQL must be
            // complete.
            int executeChangeStatus = connection.createStatement().executeUpdate(sql);
            // Any non-negative row count is reported as success.
            if (executeChangeStatus < 0) {
                return 1;
            }
            logger.info("[executeChangeAtIdName] " + sql);
            return 0;
        } catch (SQLException e) {
            logger.info("[executeChangeAtIdName is failure] " + sql);
            return 1;
        }
    }

    private static JSONObject loadTableList() {

        BufferedReader bufReader = null;
        try {
          // Read from the classpath, not from the SQL folder.
          InputStream input = new ClassPathResource("tableList.json").getInputStream();
          bufReader = new BufferedReader(new InputStreamReader(input));
          StringBuilder s = new StringBuilder();
          while(bufReader.ready()){
              // Lines are joined without separators, which still parses as long as no JSON string
              // value spans a line break.
              s.append(bufReader.readLine());
          }
          tableList = new JSONObject(s.toString());
        } catch (IOException  e) {
            e.printStackTrace();
        } finally {
            try {
                if (bufReader != null) {
                    bufReader.close();
                }
            } catch (IOException e) {
            }
        }
        // After an IOException, this returns the field's previous value, which is null on the
        // first load.
        return tableList;
    }
}
