/*
 * Stores an organisation's RADIUS settings in DView8_Radius, with its primary and secondary
 * BaseRadius servers embedded as a list in the same document.
 */
package com.drarano.dview8.common.model.user;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Radius 认证配置
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Radius")
public class Radius implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * orgId is an ordinary field, not the _id, so this mapping itself does not limit an
     * organisation to one document.
     */
    @Id
    private String id;

    /**
     * 所属组织ID
     */
    private String orgId;

    /**
     * 主、备Radius服务器
     */
    private List<BaseRadius> radius;
}
