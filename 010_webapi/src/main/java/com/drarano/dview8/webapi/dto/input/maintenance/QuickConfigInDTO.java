/*
 * Carries a quick-configuration request: its own id, the id of the configuration it belongs to,
 * nested inspection task details and a configuration category.
 */
package com.drarano.dview8.webapi.dto.input.maintenance;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.ConfigurationCategory;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

/**
 * Generated equals and hashCode cover the four instance fields below together with the DViewDto
 * superclass state.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
public class QuickConfigInDTO extends DViewDto {
    @Transient
    private static final long serialVersionUID = 1L;
    /**
     * 快捷配置ID
     */
    private String quickConfigId;
    /**
     * 快捷配置归属ID
     */
    private String configId;
    /**
     * 巡检任务信息
     */
    private ConfigTaskInDto taskInfo;

    private ConfigurationCategory configCategory;

}
