/*
 * Carries alarm query filters, giving each of device, category, template and port both as a single
 * value and as a collection, with no rule here on which wins when both are set. Lombok builds
 * accessors and both constructors, and equals/hashCode also compare the inherited DViewDto state.
 */
package com.drarano.dview8.common.dto.alarm;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.Collection;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 查询过滤信息
 */
@EqualsAndHashCode(callSuper = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class AlarmQueryDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    /**
     * 设备id
     */
    private String deviceId;

    /**
     * 设备id
     */
    private Collection<String> deviceIds;

    /**
     * 左侧菜单分类Id
     */
    private String categoryId;

    /**
     * 左侧菜单分类Id
     */
    private Collection<String> categoryIds;

    /**
     * 品牌Id
     */
    private String templateId;

    /**
     * 品牌Id
     */
    private Collection<String> templateIds;

    /**
     * 端口号
     */
    private Integer ifIndex;

    /**
     * 端口号
     */
    private Collection<Integer> ifIndexes;
}
