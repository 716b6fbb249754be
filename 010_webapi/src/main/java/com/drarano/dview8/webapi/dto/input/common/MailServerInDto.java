package com.drarano.dview8.webapi.dto.input.common;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 测试邮件服务器的入参: 测试邮件的收件地址
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class MailServerInDto {

	/**
	 * 收件地址
	 */
	private String address;
}
