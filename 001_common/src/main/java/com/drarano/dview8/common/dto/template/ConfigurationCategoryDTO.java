/*
 * Plain data holder describing one configuration category, with its config items, traits, note,
 * version and profile function names. Lombok @Data supplies the accessors, toString, equals and
 * hashCode, and equality also compares the inherited DViewDto fields.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.Trait;
import com.drarano.dview8.common.model.template.TraitNote;
import com.drarano.dview8.common.model.template.config.ConfigItem;

import java.util.Date;
import java.util.List;

import lombok.Data;
import lombok.EqualsAndHashCode;

import org.springframework.data.annotation.Transient;

@Data
@EqualsAndHashCode(callSuper=true)
public class ConfigurationCategoryDTO extends DViewDto {

    /**
     * Fixed serial version for Java serialization; changing it stops older serialized instances
     * from loading.
     */
    @Transient
    private static final long serialVersionUID = 1L;

    private String  configCategoryId;

    private String  configCategoryName;

    private String  description;

    private Date createTime;

    /**
     * Held apart from createTime, just as updateTimeTimestamp is held apart from updateTime;
     * nothing in this class keeps either pair consistent.
     */
    private Long createTimeTimestamp;

    /**
     * These Boolean wrappers may be null, whereas the primitive referencedTemplate defaults to
     * false.
     */
    private Boolean isBuiltIn;

    private Boolean isModifiable;

    private Date updateTime;

    private Long updateTimeTimestamp;

    private Boolean quickConfigured;



    /**
     * Kept by reference, as are traits and profileFunctions, so later changes to a passed list
     * show through the getter.
     */
    private List<ConfigItem> configItems;

    private boolean referencedTemplate;

    private List<Trait> traits;

    private TraitNote categoryNote;

    private Integer version;

    private List<String> profileFunctions;

    /**
     * Leaves every instance field null except referencedTemplate, which starts as false.
     */
    public ConfigurationCategoryDTO(){

    }

    /**
     * Assigns all sixteen arguments unchanged, without validation or copying.
     */
    public ConfigurationCategoryDTO(String configCategoryId, String configCategoryName, String description, Date createTime, Long createTimeTimestamp, Boolean isBuiltIn, Boolean isModifiable, Date updateTime, Long updateTimeTimestamp, Boolean quickConfigured, List<ConfigItem> configItems, boolean referencedTemplate, List<Trait> traits, TraitNote categoryNote, Integer version, List<String> profileFunctions) {
        this.configCategoryId = configCategoryId;
        this.configCategoryName = configCategoryName;
        this.description = description;
        this.createTime = createTime;
        this.createTimeTimestamp = createTimeTimestamp;
        this.isBuiltIn = isBuiltIn;
        this.isModifiable = isModifiable;
        this.updateTime = updateTime;
        this.updateTimeTimestamp = updateTimeTimestamp;
        this.quickConfigured = quickConfigured;
        this.configItems = configItems;
        this.referencedTemplate = referencedTemplate;
        this.traits = traits;
        this.categoryNote = categoryNote;
        this.version = version;
        this.profileFunctions = profileFunctions;
    }
}
