/*
 * Builds psql scripts from directories of JSON documents and runs them with the psql client.
 * createSqlFile first writes schema.sql, which creates the dview8 database, an extension and one
 * table per key of the classpath tableList.json. It then writes one upsert script per table
 * directory, plus builtin.sql, which includes those scripts with \ir. executeSql later feeds a
 * script to psql in a child process. The parsed tableList is cached in a static field shared by
 * schema and table writing, and whichever runs first loads it. Each table holds a string ID key
 * and the whole document as JSONB.
 */
package com.drarano.dview8.installtool;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Set;
import java.util.regex.Pattern;

import org.bson.Document;
import org.bson.json.JsonMode;
import org.bson.json.JsonWriterSettings;
import org.json.JSONException;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.ClassPathResource;

/**
 * Turns json documents into postgresql sql files and runs them with psql.
 */

public class CreateSqlFile {

    private static final Logger logger = LoggerFactory.getLogger(InstallToolApplication.class);
    /**
     * Cache of tableList.json: maps a lowercase table name to the key under which the document's
     * id should end up, where an empty string means keep id; null until first loaded and never
     * reset.
     */
    private static JSONObject tableList = null;

    /**
     * Create schema.sql, builtin.sql and one sql file per table directory
     * @param  srcDir directory holding one sub directory of json files per table
     * @param  dstDir directory to write the sql files to
     * @return 0:success, otherwise:failure;
     */
    public static int createSqlFile(final String srcDir, final String dstDir) {
        // Starts as failure, so a missing srcDir or dstDir returns 1 before anything is written.
        int errCode = 1;
        //check src and dst paths
        if (Files.notExists(Paths.get(srcDir))) {
            return errCode;
        }
        if (Files.notExists(Paths.get(dstDir))) {
            return errCode;
        }
        FileWriter builtinFw = null;
        errCode = 0;
        try {
            //Loop table to create schema.sql file
            final String schemaFilePath = dstDir + "/schema.sql";
            final String builtinFilePath = dstDir + "/builtin.sql";
            // Schema is written first and loads tableList as a side effect, so the table writers
            // below find the cache filled; a failure here returns before builtin.sql or any table
            // file exists.
            errCode = writeSchemaSql(schemaFilePath);
            if (errCode != 0) {
                return errCode;
            }
            //Loop table to create table.sql files
            builtinFw = new FileWriter(new File(builtinFilePath));
            // File.list gives names in no guaranteed order and null when srcDir is not a readable
            // directory, in which case the loop throws NullPointerException, caught below as
            // errCode 1.
            String[]  tableDirList = new File(srcDir).list();
            for (String builtinFile : tableDirList) {
                // writeTableSqlFile reports I/O errors only in the log, so they leave errCode at
                // 0, but a JSONException from its tableList lookup reaches the catch below and
                // sets 1.
                writeTableSqlFile(builtinFile, srcDir, dstDir);
                // psql resolves \ir relative to the including file, so the table scripts must stay
                // next to builtin.sql in dstDir.
                builtinFw.write("\\ir " + builtinFile + ".sql\n");
                builtinFw.flush();
            }
        } catch (IOException e) {
            errCode = 1;
            logger.error("catch IOException ", e);
        } catch (NullPointerException e) {
            errCode = 1;
            logger.error("catch NullPointerException", e);
        } catch (Exception e) {
            errCode = 1;
            logger.error("catch Exception", e);
        } finally {
            if (builtinFw != null) {
                try {
                    // Runs on every exit; after an early schema failure builtinFw is still null
                    // and nothing is closed.
                    builtinFw.close();
                } catch (IOException e) {
                    // nothing
                }
            }
        }
        return errCode;
    }

    /**
     * Execute sql file to postgresql
     * @param  dumpFile sql file to execute
     * @param  username  super account to access postgresql, eg, admin
     * @param  password db access password of super account 
     * @param  hostIP db hostname, eg, 127.0.0.1
     * @param  port db access port, eg, 5432
     * @param  binPath path where psql exists
     * @param  flag connect to the dview8 database when true
     * @return 0:success, otherwise:failure;
     */
    public static int executeSql(final String dumpFile, final String username, 
            final String password, final String hostIP, final Integer port, 
            final String binPath, final Boolean flag){
        int ret = 0;
        Process process = null;
        String out = "";
        try {
            // User and host go into a connection URI, so reserved characters are percent
            // encoded first.
            final String usrName = URLEncoder.encode(username, StandardCharsets.UTF_8.toString());
            final String hostName = URLEncoder.encode(hostIP, StandardCharsets.UTF_8.toString());
            String command = null;
            String dbUri = null;
            if (flag) {
                dbUri = String.format("postgresql://%s@%s:%d/dview8", usrName, hostName, port);
            } else {
                dbUri = String.format("postgresql://%s@%s:%d", usrName, hostName, port);
            }
            // This string is only logged; the process below is started from a separate argument
            // list, so no shell parses it and a path containing spaces stays one argument.
            command = String.format("%s/%s --dbname=%s -f %s", binPath, "psql", dbUri, dumpFile);
            // the password is passed through the environment, so it is not in the command or the log
            logger.info("PSQL is running..." + command);
            try {
                File binDir = new File(binPath);
                ProcessBuilder pb = new ProcessBuilder(binPath + "/psql", "--dbname=" + dbUri, "-f", dumpFile);
                pb.directory(binDir);
                // psql reads PGPASSWORD from its environment, so it does not stop at a password
                // prompt.
                pb.environment().put("PGPASSWORD", password);
                process = pb.start();
                // Both output pipes are handed to readers that are started before waiting on the
                // process and joined afterwards.
                ReadStream inpS = new ReadStream("stdin", process.getInputStream());
                inpS.start();
                ReadStream errS = new ReadStream("stderr", process.getErrorStream());
                errS.start();
                //work as a waitFor
                inpS.join();
                errS.join();
                // Exit status of psql, read after both readers have finished.
                ret = process.waitFor();
                if (ret == 0) {
                    logger.info("PSQL running Success");
                } else {
                    logger.debug("PSQL command has something wrong" + ret);
                    // Any non-zero status is collapsed to 1 to keep the 0/1 return contract.
                    ret = 1;
                }
            } catch (Exception e) {
                ret = 1;
                e.printStackTrace();
            } finally {

                if (process != null) {
                    // Runs on every path; after a normal exit it has nothing to stop, and after an
                    // exception it ends a psql that may still be running.
                    process.destroy();
                }
            }
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
            ret = 1;
        }

        return ret;
    }

    /**
     * Writes the database-creation script to schemaFilePath and returns 0, or 1 on any exception,
     * including the NullPointerException raised when tableList.json could not be read and the
     * cache stayed null.
     */
    private static int  writeSchemaSql(final String schemaFilePath) {
        int errCode = 0;
        FileWriter schemaFw = null;
        try {
            schemaFw = new FileWriter(new File(schemaFilePath));
            // \gexec runs the selected text as a statement, so CREATE DATABASE executes only when
            // pg_database has no dview8 row; \c then moves the session into dview8 for everything
            // after it.
            schemaFw.write("SELECT 'CREATE DATABASE dview8' WHERE NOT EXISTS "
                            + "(SELECT FROM pg_database WHERE datname = 'dview8')\\gexec \\c dview8; \n");
            // IF NOT EXISTS lets the script run again without failing on the extension.
            schemaFw.write("CREATE EXTENSION IF NOT EXISTS \"uuid-ossp\";\n");
            schemaFw.flush();
            if (tableList == null) {
                tableList = loadTableList();
            }
            Set<String> keySet = tableList.keySet();
            for (String tableName : keySet) {
                // Keys that look like file names are skipped, the same filter writeTableSqlFile
                // applies to directory names.
                if (!tableName.contains(".json")
                        && !tableName.contains(".java")
                                && !tableName.contains(".js")
                                && !tableName.contains(".sql")
                                && !tableName.contains(".vscode") ) {
                    schemaFw.write(createSql(tableName));
                    schemaFw.flush();
                }

            }
            logger.info("schema.sql is created");
        } catch (Exception e) {
            errCode = 1;
        } finally {
            if (schemaFw != null) {
                try {
                    schemaFw.close();
                } catch (IOException e) {
                }
            }
        }
        return errCode;
    }

    /**
     * Writes dstDir/<tableName>.sql with one upsert per file in the table's directory, then one
     * UPDATE that moves each document's id to the configured key; I/O errors are only logged.
     */
    private static void  writeTableSqlFile(String tableName, final String srcDir, final String dstDir) {
        final String tableDir = srcDir + "/" + tableName;
        if (tableName.contains(".json")
                || tableName.contains(".java")
                || tableName.contains(".js")
                || tableName.contains(".sql")
                || tableName.contains(".vscode") ) {
            return;
        }

        OutputStreamWriter outStreamWriter = null;
        try {
            outStreamWriter  = new OutputStreamWriter(
                    new FileOutputStream(dstDir + "/" + tableName + ".sql"), "UTF-8");
            // The script switches to dview8 itself, so it works however psql was connected.
            outStreamWriter.write("\\c dview8; \n\n");
            outStreamWriter.flush();
            //Loop the dir of table to Read all files
            String[] fileList = new File(tableDir).list();
            for (String file : fileList) {
                // Each file yields one INSERT, or an empty string if it could not be read, which
                // adds nothing to the script.
                String insertSql = buildInsertSql(tableDir + "/" + file, tableName);
                // Panel template tables are rebuilt with buildPanelInsertSql, which reads the file
                // as ISO-8859-1, and the first result is dropped.
                if (tableName.contains("DView8_PanelTemplate")) {
                    insertSql = buildPanelInsertSql(tableDir + "/" + file, tableName);
                }
                outStreamWriter.write(insertSql);
                outStreamWriter.flush();
            }
            if (tableList == null) {
                tableList = loadTableList();
            }
            // The lookup needs the lowercase name, so tableList keys must be lowercase. PostgreSQL
            // folds the unquoted names in both INSERT and UPDATE to lowercase too, so both
            // statements hit the same table.
            tableName = tableName.toLowerCase();
            // getString throws JSONException when the table has no entry; the exception passes
            // this method's IOException handler and makes createSqlFile return 1.
            String primaryId = tableList.getString(tableName);
            if (primaryId.equals("")) {
                primaryId = "id";
            }
            // E.g. with primaryId panelId, {"id":"a1","x":1} becomes {"panelId":"a1","x":1}. With
            // the default id, the document is rebuilt unchanged. The ID column keeps its value
            // either way.
            outStreamWriter.write(" UPDATE " + tableName + " "
                + "SET document = jsonb_build_object('"+ primaryId +"', document->'id') || document -'id' "
                + " WHERE document ? 'id'; \n\n");
            outStreamWriter.flush();
        } catch (IOException e) {
            logger.error("catch IO Exception: ", e);
        } finally {
            if (outStreamWriter != null) {
                try {
                    outStreamWriter.close();
                } catch (IOException e) {
                    //nothing
                }
            }
        }
        logger.info(tableName + ".sql is created");
    }

    /**
     * Builds one table's DDL: createSql("users") gives table users with a VARCHAR primary key ID
     * and a JSONB column DOCUMENT, the name inserted unquoted.
     */
    public static String createSql(final String collName) {
        return  "CREATE TABLE " + collName + " ( ID    VARCHAR PRIMARY KEY\tNOT NULL, "
                + "DOCUMENT\tJSONB\tNOT NULL ); \n";
    }

    /**
     * Produces the same statement as buildInsertSql, but decodes the file as ISO-8859-1 instead of
     * UTF-8.
     */
    private static String buildPanelInsertSql(final String filePath, final String tableName) {
        String builder = "";
        try {

            BufferedReader br = null;
            StringBuffer sb = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "ISO-8859-1"));
                sb = new StringBuffer();
                while (br.ready()) {
                    sb.append(br.readLine());
                }
            } finally {
                if (br != null) {
                    br.close();
                }
            }

            //Convert string to document
            Document doc = Document.parse(sb.toString().replace("\"_id\"", "\"id\""));
            //remove some defected _class object
            if (doc.containsKey("_class")) {
                doc.remove("_class");
            }

            String jsonStr = doc.toJson(JsonWriterSettings.builder()
                    .outputMode(JsonMode.RELAXED)
                    .objectIdConverter((value, writer) -> writer.writeString(value.toHexString()))
                    .dateTimeConverter((value, writer) -> {
                        ZonedDateTime zonedDateTime = Instant.ofEpochMilli(value).atZone(ZoneOffset.UTC);
                        writer.writeString(DateTimeFormatter.ISO_DATE_TIME.format(zonedDateTime));
                    })
                    .build());

            builder = "INSERT INTO " + tableName + " VALUES "
                    + "('" + String.valueOf(doc.get("id")).replace("'", "''") + "','"
                    + escapeSql(jsonStr.toString()) + "')"
                    + " ON CONFLICT (id)"
                    + " DO UPDATE SET document = '" + escapeSql(jsonStr.toString()) + "'; \n";

        } catch (IOException e) {
            logger.error("catch IO Exception: ", e);

        } catch (JSONException e) {
            logger.error("catch JSON Exception: ", e);
        }
        return builder;

    }

    /**
     * Turns one JSON file into an upsert statement for tableName, or returns an empty string after
     * an I/O or JSONException.
     */
    private static String buildInsertSql(final String filePath, final String tableName) {
        String builder = "";
        try {

            BufferedReader br = null;
            StringBuffer sb = null;
            try {
                br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath), "UTF-8"));
                sb = new StringBuffer();
                // readLine strips line terminators, so the file's lines are joined with nothing
                // between them.
                while (br.ready()) {
                    sb.append(br.readLine());
                }
            } finally {
                if (br != null) {
                    br.close();
                }
            }

            //Convert string to document
            Document doc = Document.parse(sb.toString().replace("\"_id\"", "\"id\""));
            //remove some defected _class object
            if (doc.containsKey("_class")) {
                doc.remove("_class");
            }

            // Extended JSON types are flattened: ObjectIds become their hex string, and dates
            // become ISO text in UTC, e.g. epoch millis 0 becomes "1970-01-01T00:00:00Z".
            String jsonStr = doc.toJson(JsonWriterSettings.builder()
                    .outputMode(JsonMode.RELAXED)
                    .objectIdConverter((value, writer) -> writer.writeString(value.toHexString()))
                    .dateTimeConverter((value, writer) -> {
                        ZonedDateTime zonedDateTime = Instant.ofEpochMilli(value).atZone(ZoneOffset.UTC);
                        writer.writeString(DateTimeFormatter.ISO_DATE_TIME.format(zonedDateTime));
                    })
                    .build());

            // The id has its single quotes doubled, and the document goes through escapeSql. ON
            // CONFLICT (id) turns a repeated run into an update of document, leaving one row per
            // id. A document without id gets the text null as its key.
            builder = "INSERT INTO " + tableName + " VALUES "
                    + "('" + String.valueOf(doc.get("id")).replace("'", "''") + "','"
                    + escapeSql(jsonStr.toString()) + "')"
                    + " ON CONFLICT (id)"
                    + " DO UPDATE SET document = '" + escapeSql(jsonStr.toString()) + "'; \n";

        } catch (IOException e) {
            logger.error("catch IO Exception: ", e);

        } catch (JSONException e) {
            logger.error("catch JSON Exception: ", e);
        }
        return builder;

    }

    /**
     * Doubles each single quote for a SQL string literal and trims surrounding whitespace, e.g. "
     * it's " becomes "it''s".
     */
    private static String escapeSql(final String nativeString) {
        return Pattern.compile("'").matcher(nativeString).replaceAll("''").trim();
      }

    /**
     * Reads tableList.json from the classpath into the shared cache and returns it. On IOException
     * it returns whatever the cache held, which is null on first use. Malformed JSON throws
     * JSONException to the caller.
     */
    private static JSONObject loadTableList() {
            // Read tableList.json from the classpath
            BufferedReader br = null;
            try {
                ClassPathResource cpr = new ClassPathResource("tableList.json");
                InputStream is = cpr.getInputStream();
                br = new BufferedReader(new InputStreamReader(is));
                final StringBuilder sbd = new StringBuilder();
                while (br.ready()) {
                    sbd.append(br.readLine());
                }
                tableList = new JSONObject(sbd.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Close the reader
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        //nothing
                    }
                }
            }
            return tableList;
    }
}
