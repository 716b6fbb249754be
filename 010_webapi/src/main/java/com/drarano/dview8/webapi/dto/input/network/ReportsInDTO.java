/*
 * Holds the two filter values a report request sends, a network id and a date type, as unvalidated
 * strings. Lombok supplies accessors, constructors and equals/hashCode that include the DViewDto
 * fields.
 */
package com.drarano.dview8.webapi.dto.input.network;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * 
 * 资产轨迹报表入参DTO
 * 
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class ReportsInDTO extends DViewDto{

    // 轨迹报表网络ID
    private String networkId;

    // 轨迹报表 类型
    private String dateType;

    @Transient
    private static final long serialVersionUID = 5410017104936645293L;
}
