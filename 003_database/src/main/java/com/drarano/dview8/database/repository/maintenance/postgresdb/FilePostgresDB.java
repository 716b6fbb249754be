/*
 * Stores uploaded files as JSON documents in the DView8_fsFiles table and reads or deletes them by
 * id or file name. An upload is read fully into memory, Base64-encoded behind a data-URI header,
 * wrapped in an FsFiles with a random UUID, and written as JSON next to that id. Both readers take
 * the document back through Gson using the same date pattern used on write, then strip the header
 * so callers get bare Base64. Each method opens its own connection, and SQL or IO failures are
 * printed and turned into a null return or a silent no-op.
 */
package com.drarano.dview8.database.repository.maintenance.postgresdb;

import com.drarano.dview8.common.model.maintenance.FsFiles;
import com.drarano.dview8.database.base.persistence.postgresdb.DViewPersistencePostgresDB;
import com.drarano.dview8.database.repository.maintenance.FilePersistence;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.poi.util.IOUtils;
import org.springframework.stereotype.Service;

@Service
public class FilePostgresDB extends DViewPersistencePostgresDB<String, String> implements FilePersistence {

    @Override
    public String insertFile(String fileName, InputStream inputStream, String contentType) {
        try {
            // The whole stream is buffered at once, so memory use grows with file size; Base64
            // then adds about a third, e.g. 3 bytes become 4 characters.
            byte[] bytes = IOUtils.toByteArray(inputStream);
            String encodeToString = Base64.getEncoder().encodeToString(bytes);
            // The header is stored with the data, and the query methods remove it again with a
            // regex, so both sides must keep the "data:...;base64," shape.
            encodeToString = "data:application/octet-stream;base64," + encodeToString;


            FsFiles file = new FsFiles();
            String id = UUID.randomUUID().toString();
            file.setId(id);
            file.setContentType(contentType);
            file.setFileName(fileName);
            file.setUploadDate(new Date());
            file.setData(encodeToString);
            GsonBuilder gsonB = new GsonBuilder();
            // The read paths parse with this same pattern; if only one side changed, uploadDate
            // would no longer round-trip.
            gsonB.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            Gson gson = gsonB.create();
            String jsonStr = gson.toJson(file);
            String sql = " INSERT INTO DView8_fsFiles (ID,DOCUMENT) VALUES (?, ?)";
            // Connection and statement are closed by try-with-resources even when executeUpdate
            // throws.
            try (
                    Connection conn = this.getPostgresConnectionObj().getConn()
            ) {
                try (
                        // 创建一个 Statement 对象
                        PreparedStatement prep = conn.prepareStatement(sql)
                ){
                    prep.setString(1, id);
                    prep.setString(2, jsonStr);
                    prep.executeUpdate();
                }
            }
            // The stream is closed here only after the row has been written.
            inputStream.close();
            return id;
        } catch (IOException exception) {
            exception.printStackTrace();
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public FsFiles queryFileByName(String filename) {
        // "??" is the escaped jsonb "?" operator, the last "?" is the bound file name
        String sql = " SELECT document->>'data' data ,document FROM DView8_fsFiles WHERE document->'fileName' ?? ?";
        try (
                Connection conn = this.getPostgresConnectionObj().getConn()
        ) {
            try (// 创建一个 Statement 对象
                 PreparedStatement prep = conn.prepareStatement(sql)
            ) {
                prep.setString(1, filename);
                try (// 执行 SQL 查询语句
                     ResultSet rs = prep.executeQuery();
                ) {
                    while (rs.next()) {
                        // The data field is selected separately as text with ->> so it can be
                        // stripped before replacing the value parsed from the document.
                        String data = rs.getString("data");
                        String documentStr = rs.getString("document");
                        GsonBuilder gsonB = new GsonBuilder();
                        gsonB.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                        Gson gson = gsonB.create();
                        FsFiles document = gson.fromJson(documentStr, FsFiles.class);
                        // 处理查询结果
                        data = data.replaceFirst("data:.*?;base64,", "");
                        document.setData(data);
                        // Only the first matching row is returned, even if several documents share
                        // the file name.
                        return document;
                    }
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }

        // Reached when no row matches or the query failed.
        return null;
    }

    @Override
    public FsFiles queryFileById(String id) {
        String sql = " SELECT document->>'data' data ,document FROM DView8_fsFiles WHERE id = ?";
        try (
                Connection conn = this.getPostgresConnectionObj().getConn()
        ) {
            try (
                    // 创建一个 Statement 对象
                    PreparedStatement prep = conn.prepareStatement(sql);
            ) {
                prep.setString(1, id);
                try (
                        // 执行 SQL 查询语句
                        ResultSet rs = prep.executeQuery();
                ) {
                    // The id is bound as a parameter, so at most the row with that id is read;
                    // none gives null.
                    while (rs.next()) {
                        String data = rs.getString("data");
                        String documentStr = rs.getString("document");
                        GsonBuilder gsonB = new GsonBuilder();
                        gsonB.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
                        Gson gson = gsonB.create();
                        FsFiles document = gson.fromJson(documentStr, FsFiles.class);
                        // 处理查询结果
                        data = data.replaceFirst("data:.*?;base64,", "");
                        document.setData(data);
                        return document;
                    }
                }
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void deleteFile(String id) {
        String sql = "DELETE FROM DView8_fsFiles WHERE ID = ?";
        try (
                Connection conn = this.getPostgresConnectionObj().getConn()
        ) {
            try (
                    // 创建一个 Statement 对象
                    PreparedStatement prep = conn.prepareStatement(sql);
            ) {
                prep.setString(1, id);
                prep.executeUpdate();
            }
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Each id is deleted through deleteFile with its own connection and statement; an SQL failure
     * on one id is printed and the loop goes on with the rest.
     */
    @Override
    public void deleteFiles(List<String> ids) {
        for (String id:ids) {
            deleteFile(id);
        }
    }
}
