/*
 * Describes one listening frequency-division setting: its type code, display name, on/off flag,
 * re-request interval, point-plotting interval and total point count. Lombok's @Data supplies
 * accessors, equals, hashCode and toString, and the generated all-arguments constructor takes the
 * six fields in declaration order.
 */
package com.drarano.dview8.webapi.dto.output.system;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description ：监听分频信息表Dto
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class TimeTypeOutDto implements Serializable {

	/**
	 * A fixed serialization id keeps previously serialized instances readable as long as the
	 * fields stay compatible.
	 */
	private static final long serialVersionUID = -7313505385395787118L;

	/**
	 * normal
	 * (普通)，realtime(实时),automatic（自动）,manual（手动），worktime（工作时间）,non-worktime（非工作时间）,holidays（休息日）
	 * 
	 */
	private String type;

	/**
	 * 监听分频名称
	 */
	private String description;

	/**
	 * 类型是否开启
	 * 
	 * true : 开启
	 * 
	 * false : 没开启
	 */
	private Boolean isOpen;

	/**
	 * 重新请求时间间隔
	 */
	private Long rerequestInterval;

	/**
	 * 绘点时间间隔
	 */
	private Long pointInterval;

	/**
	 * 总的描绘点的个数
	 */
	private Integer totalPoint;

}
