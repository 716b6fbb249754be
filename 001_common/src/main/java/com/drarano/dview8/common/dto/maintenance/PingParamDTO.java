/*
 * Carries the parameters for pinging or sending a command to a remote host. Lombok generates
 * accessors, both constructors, and equality that also compares inherited fields.
 */
package com.drarano.dview8.common.dto.maintenance;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.credit.Credit;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@AllArgsConstructor
@NoArgsConstructor
@Data
@EqualsAndHashCode(callSuper=true)
public class PingParamDTO  extends DViewDto {
	private static final long serialVersionUID = 1L;
	
	private String ip;  //对端主机ip地址
	
	private int pingTimes;//ping次数
	
	private String site;  //对端主机所在站点
	
	private String siteName; //对端主机所在站点名称
	
	private String networkId;  //对端主机所在专网的id
	
	private int hops;
	
	private Credit credit; 
	
	private String protocol;  //console port 协议类型
	
	private String command;  //执行的指令
	
	private String port;   //端口
	
	private String connectName;    //连接的名称
	
	/**
	 * The default of 32 applies only through the no-argument constructor; the all-arguments
	 * constructor overwrites it with its argument.
	 */
	private int bytes = 32; //包的大小
}
