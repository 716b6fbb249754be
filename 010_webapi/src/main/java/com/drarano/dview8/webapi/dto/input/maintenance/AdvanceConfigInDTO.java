/*
 * Pairs a profile id with a ConfigTaskInDto task for advanced configuration input; Lombok equality
 * and hashing also compare the fields inherited from DViewDto.
 */
package com.drarano.dview8.webapi.dto.input.maintenance;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * 高级配置输入DTO.
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class AdvanceConfigInDTO extends DViewDto {
    @Transient
    private static final long serialVersionUID = 1L;
    private String profileId;
    private ConfigTaskInDto taskInfo;
}
