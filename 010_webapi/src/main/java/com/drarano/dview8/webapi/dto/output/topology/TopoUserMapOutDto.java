/*
 * Holds a subset of a customized topology's properties for output and extends DViewDto. Lombok
 * @Data supplies the accessors and toString, and equals and hashCode also include the superclass's
 * fields.
 */
package com.drarano.dview8.webapi.dto.output.topology;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/**
 * 自定义拓扑部分属性类
 */
@EqualsAndHashCode(callSuper = true)
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TopoUserMapOutDto extends DViewDto {
	private static final long serialVersionUID = 1L;

	private String customizedTopoId;
	private String name;
	private String description;
	private Long index;
	private List<String> alarm; // 告警类型，critical,info,warning
	private String level; //网络单元的层级
	private String levelName; //层级名字
	private String levelId; //层级ID
	/**
	 * Defaults to true, but as a Boolean it can still be set to null by its setter or the
	 * all-arguments constructor.
	 */
	private Boolean sync = true; //是否同步
	/**
	 * A primitive boolean, so unlike the other flags it can never be null.
	 */
	private boolean privateTopo = false; //是否私有的
	private Boolean existenceCritical = false; //是否存在指定类型告警
	private Boolean existenceWarning = false; //是否存在指定类型告警
	private Boolean existenceInfo = false; //是否存在指定类型告警

}
