/*
 * Carries second-level configuration categories in two forms: the stored ConfigurationCategory
 * list and the ConfigurationCategoryDTO list for the front end. Jackson skips the stored list
 * through @JsonIgnore, so JSON output holds only configCategories, while Lombok generates
 * accessors, equals, hashCode and constructors over both lists.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.dto.template.ConfigurationCategoryDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * 二级配置列表
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConfigurationCategorys implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 数据库字段
     */
    @JsonIgnore
    private List<ConfigurationCategory> configCategoryDomains;
    /**
     * 前端需要的字段
     */
    private List<ConfigurationCategoryDTO> configCategories;
}
