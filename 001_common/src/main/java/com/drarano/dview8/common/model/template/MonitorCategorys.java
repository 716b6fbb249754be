/*
 * Bundles a list of monitor category entities with a list of monitor category DTOs in one
 * serializable object.
 */
package com.drarano.dview8.common.model.template;

import com.drarano.dview8.common.dto.template.MonitorCategoryDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * @class description:MonitorCategorys 监测类型列表
 */
@NoArgsConstructor
@AllArgsConstructor
@Data
public class MonitorCategorys implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    @JsonIgnore
    private List<MonitorCategory> monitorCategoryDomains;

    private List<MonitorCategoryDTO> monitorCategorys;
}
