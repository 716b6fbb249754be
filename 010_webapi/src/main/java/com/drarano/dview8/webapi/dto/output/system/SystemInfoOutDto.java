package com.drarano.dview8.webapi.dto.output.system;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * DV8系统信息查询业务输出Dto
 * 
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class SystemInfoOutDto {

	/**
	 * DV8主控端的唯一标识
	 */
	private String id;
	/**
	 * 版本类型
	 * <pre>
	 *  0 or null    
	 *  		   无限制版本 (Unlimited)
	 * 	1    		   功能限制一百台设备版本 (Limited to 100 devices)
	 * 	2		   功能限制版 (Limited)
	 * 	3    		   试用版 (Demo)
	 * 	4    		   即将过期版 (Expiry)
	 * 	5    		   天数过期版 (Days Expired)
	 * 	6    		   已过期版本 (Expired)
	 * 	7    		   功能限制版(买断) (buy out edition)
	 * 	8       	        功能限制版(十年) (Ten Year License)
	 * 	9    		   天数过期版(买断) (buy out edition)
	 * 	10   		   即将过期版（买断) (buy out edition)
	 * 	11    		   延申许可限制版 (Rise License Edition)
	 * 	12   		   自动升版的功能限制版(买断) (buy out edition)
	 * <pre>
	 */
	private String versionType;
	/**
	 * 版本号
	 */
	private String versionNumber;
	/**
	 * 有效期
	 */
	private Long exipry;

}
