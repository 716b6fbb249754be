/*
 * Holds a configuration template stored as a document in the DView8_ConfigurationTemplate MongoDB
 * collection, with Lombok generating accessors, equals/hashCode and both constructors; null fields
 * are left out when it is written as JSON.
 */
package com.drarano.dview8.common.model.template;

import com.alibaba.fastjson.JSONArray;
import com.drarano.dview8.common.model.template.config.ConfigItem;
import com.drarano.dview8.common.model.template.config.ConfigProfile;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "DView8_ConfigurationTemplate")
@Data
@AllArgsConstructor
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
public class ConfigurationTemplate implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * Spring Data maps configId to the document's _id, so saving with an existing id replaces that
     * document.
     */
    @Id
    private String configId;
    private String configName;
    private String configCategoryId;
    private String configCategory;
    private String method;
    private String vendorId;
    private String vendorName;
    private String oid;
    private String description;
    private List<ConfigItem> configItems;
    private List<ConfigProfile> profiles;
    private String cliCommand;
    /**
     * Boxed Booleans can be null, and null values are then dropped from JSON output.
     */
    private Boolean isBuiltIn;
    private Boolean quickConfigured;
    private Date createTime;
    private Date updateTime;
    private TraitProfile traitProfile;
    /**
     * Starts at 1 only through the no-args constructor; the all-args constructor overwrites it
     * with the passed value, even null.
     */
    private Integer version = 1;
    private JSONArray profileViews;
}
