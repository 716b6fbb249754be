package com.drarano.dview8.webapi.dto.input.notification;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 通知设置
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class NotificationInDto implements Serializable{

	/**
	 * While this stays 1, adding or removing fields keeps older streams readable, with absent
	 * fields arriving as null; changing it rejects them.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * 通知id
	 */
	private String id;
	/**
	 * 通知类型
	 * 1：Interface Issues  // 接口问题
	 * 2：Errors  // 错误
	 * 3：High CPU Utilization  // CPU利用率高
	 * 4：High Memory Utilization  // 内存利用率高
	 * 5：Interface Status Alerts  // 接口状态报警
	 * 6：Big Data Rate Alerts  // 大数据率警报
	 * 7：High CPU Utilization Alerts  // CPU利用率高警报
	 * 8：Network Disconnected  // 网络断开
	 * 9：Ping Availability Alerts  // ping通警报
	 *
	 */
	private String type;
}
