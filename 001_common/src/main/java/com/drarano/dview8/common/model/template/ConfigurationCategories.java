/*
 * Carries the linked configuration categories in two forms, as domain models and as DTOs, and
 * Lombok generates the accessors, both constructors, equals, hashCode and toString.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.dto.template.ConfigurationCategoryDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.data.annotation.Transient;

/**
 * @Description: 关联的配置分类的响应体
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@ToString
public class ConfigurationCategories implements Serializable {



    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 关联的 DView8_ConfigurationCategory 信息
     */
    @JsonIgnore
    private List<ConfigurationCategory> configCategoryDomains;

    /**
     * Only this list is written to JSON, because Jackson skips the domain list above.
     */
    private List<ConfigurationCategoryDTO> configCategories;



}
