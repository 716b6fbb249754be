/*
 * Records one named REST API key in DView8_RestApiKey, together with the user it belongs to, who
 * created it, a numeric status and its times.
 */
package com.drarano.dview8.common.model.basic;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_RestApiKey")
public class RestApiKey {

    @Id
    private String restKeyId;

    private String name;

    private String key;

    private String userId;

    private String createBy;

    private Integer status;

    private Date createTime;

    private Date updateTime;

}
