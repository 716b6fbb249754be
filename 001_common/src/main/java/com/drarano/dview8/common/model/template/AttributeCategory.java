/*
 * Describes an attribute category stored in DView8_AttributeCategory, with its name, description,
 * built-in flag and timestamps, and with its BasicAttribute list embedded in the same document.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 属性分类
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_AttributeCategory")
public class AttributeCategory implements Serializable {

    /**
     * Static fields are never persisted by Spring Data, so this serves Java serialization only.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String name;
    private String description;
    private Boolean isBuiltIn;
    /**
     * BasicAttribute is not a document class, so these attributes are stored inline in this
     * category's document.
     */
    private List<BasicAttribute> attributes;
    private Date createTime;
    private Date updateTime;
}
