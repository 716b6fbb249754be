/*
 * Stores a quick configuration in the MongoDB collection DView8_QuickConfig: configuration
 * templates under one category, tied to a configuration task by its id, with creation and update
 * times.
 */
package com.drarano.dview8.common.model.maintenance;

import com.drarano.dview8.common.model.template.ConfigurationCategory;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@AllArgsConstructor
@NoArgsConstructor
@Document(collection = "DView8_QuickConfig")
@Data
public class QuickConfig implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * Spring Data maps this field to the document's _id, so a null value lets MongoDB assign one
     * on insert.
     */
    @Id
    private String quickConfigId;
    private List<ConfigurationTemplate> configTemplates;
    private ConfigurationCategory configCategory;
    private String configTaskId;
    private Date createTime;
    private Date updateTime;
}
