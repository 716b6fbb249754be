/*
 * Holds one device category record, with an id, a name, an icon, built-in and modifiable flags,
 * and creation and update times kept both as a Date and as a Long timestamp; Lombok generates the
 * accessors, both constructors, and equals/hashCode that also compare the DViewDto fields.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * <p>
 * 设备分类表
 * </p>
 *
 */
@Data
@EqualsAndHashCode(callSuper = true)
@NoArgsConstructor
@AllArgsConstructor
public class DeviceCategoryDTO  extends DViewDto {

	/**
	 * Lombok's generated accessors and all-args constructor skip this static field, and Spring
	 * Data's Transient marks it as not mapped.
	 */
	@Transient
	private static final long serialVersionUID = 1L;

	/**
	 * 设备分类ID
	 */
	private String deviceCategoryId;


	/**
	 * 设备分类名称
	 */
	private String deviceCategory;


	/**
	 * 分类图标
	 */
	private String categoryImage;


	/**
	 * 创建时间
	 */
	private Date createTime;


	/**
	 * 创建时间时间戳
	 */
	private Long createTimeTimestamp;


	/**
	 * 是否内置资产
	 */
	private Boolean isBuiltIn;


	/**
	 * 是否可以修改
	 */
	private Boolean isModifiable;


	/**
	 * 更新时间
	 */
	private Date updateTime;


	/**
	 * 更新时间时间戳
	 */
	private Long updateTimeTimestamp;

}
