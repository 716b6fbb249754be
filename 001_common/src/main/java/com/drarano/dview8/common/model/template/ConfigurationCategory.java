/*
 * Maps one document of the DView8_ConfigurationCategory MongoDB collection, holding the category's
 * config items, traits, note, profile functions and flags, and Lombok generates the accessors and
 * both constructors.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.model.template.config.ConfigItem;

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
public class ConfigurationCategory implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Stored as the document's _id.
     */
    @Id
    private String configCategoryId;

    private String configCategoryName;

    private String description;

    private Date createTime;

    private Date updateTime;

    /**
     * These flags are Boolean wrappers, so each one can be null when it is not set.
     */
    private Boolean quickConfigured;

    private Boolean isBuiltIn;

    private Boolean isModifiable;

    private List<ConfigItem> configItems;

    private List<Trait> traits;

    private TraitNote categoryNote;

    /**
     * The no-argument constructor leaves this at 1, while the all-arguments constructor replaces
     * it with whatever is passed, including null.
     */
    private Integer version = 1;

    private List<String> profileFunctions;

}
