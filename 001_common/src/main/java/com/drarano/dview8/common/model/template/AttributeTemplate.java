/*
 * Describes an attribute template stored in DView8_AttributeTemplate. It points to a vendor
 * template, an attribute category and a device template by id strings, keeps copies of the
 * category and vendor names beside them, and embeds its own BasicAttribute list.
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
 * 属性模板
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_AttributeTemplate")
public class AttributeTemplate implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String name;
    private String description;
    /**
     * These are plain string ids, not references, so nothing in this mapping keeps them consistent
     * with the documents they name.
     */
    private String vendorTemId;
    /**
     * Because attributeCategoryName copies the category's name, renaming a category leaves this
     * copy stale until it is rewritten as well.
     */
    private String attributeCategoryId;

    /**
     * 属性分类名称（冗余字段）
     */
    private String attributeCategoryName;

    /**
     * 厂商名称（冗余字段）
     */
    private String vendorName;
    private String deviceTemplateId;
    private Boolean isOpen;
    private Boolean isBuiltIn;
    private List<BasicAttribute> attributes;
    private Date createTime;
    private Date updateTime;
}
