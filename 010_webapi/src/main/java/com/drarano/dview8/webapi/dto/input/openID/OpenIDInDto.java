package com.drarano.dview8.webapi.dto.input.openID;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @Description 网络拓扑对接交换机单点登录
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class OpenIDInDto {
	/**
	 * 跳转路由
	 */
	private String url;
	/**
	 * 用户类型
	 *  绑定调用
	 *  1、地址：ip
	 *  2、用户名密码：username
	 */
	private Integer type;
	/**
	 * token
	 */
	private String token;
}
