/*
 * Represents one REST API key record: its id, name, key value, creator and numeric status code,
 * with creation and update timestamps.
 */
package com.drarano.dview8.common.dto.basic;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class RestApiKeyDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String restKeyId;
    private String name;
    private String key;
    private String createBy;
    private Integer status;
    private Long createTimestamp;
    private Long updateTimestamp;
}
