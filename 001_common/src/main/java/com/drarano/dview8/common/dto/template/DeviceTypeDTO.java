/*
 * Device type with its parent device category given by both id and name, and a boxed built-in
 * flag. Create and update times are Date and Long timestamp pairs, and equality includes the
 * DViewDto fields.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class DeviceTypeDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    private String deviceCategoryId;
    private String deviceCategoryName;
    private Boolean isBuiltIn;
    private Date createTime;
    private Long createTimestamp;
    private Date updateTime;
    private Long updateTimestamp;
}
