/*
 * Each file is one document of DView8_fsFiles, so the encoded content sits in the data field next
 * to its name, content type and upload date. Its size is therefore bounded by MongoDB's document
 * size limit.
 */
package com.drarano.dview8.common.model.maintenance;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/** Stored file; data holds the content Base64-encoded. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_fsFiles")
public class FsFiles {

    @Id
    private String id;

    private String fileName;

    private String contentType;

    private String data;

    private Date uploadDate;

}
