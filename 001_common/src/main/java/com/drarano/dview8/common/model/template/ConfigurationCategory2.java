/*
 * Maps the same DView8_ConfigurationCategory collection as ConfigurationCategory, but with fewer
 * fields and simpler types, so documents read through it leave out config items, description,
 * modifiability and profile functions.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * @Description: 配置分类模型
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
@Document(collection = "DView8_ConfigurationCategory")
public class ConfigurationCategory2 implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    private String configCategoryId;

    private String configCategoryName;

    private Date createTime;

    private Date updateTime;

    private Boolean quickConfigured;

    private Boolean isBuiltIn;

    private List<Trait> traits;

    /**
     * This is a plain String here, while ConfigurationCategory maps the same field name to a
     * TraitNote.
     */
    private String categoryNote;

    /**
     * A primitive int, so it starts at 0 rather than 1 and can never be null.
     */
    private int version;

}
