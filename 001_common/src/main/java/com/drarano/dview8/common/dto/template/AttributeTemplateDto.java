/*
 * Attribute template with its own BasicAttributeDto list and a built-in flag. It points to a
 * vendor template and an attribute category by id, and keeps create and update times as Date and
 * Long timestamp pairs.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class AttributeTemplateDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private String description;
    /**
     * Only ids are held here; the vendor template and category objects are not embedded.
     */
    private String vendorTemId;
    private String attributeCategoryId;
    private Boolean isBuiltIn;
    private List<BasicAttributeDto> attributes;
    private Date createTime;
    private Long createTimestamp;
    private Date updateTime;
    private Long updateTimestamp;
}
