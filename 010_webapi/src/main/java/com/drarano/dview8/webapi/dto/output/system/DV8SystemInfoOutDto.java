package com.drarano.dview8.webapi.dto.output.system;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;

/**
 * DV8系统的概况信息出参
 * 
 */
@ToString
@EqualsAndHashCode
public class DV8SystemInfoOutDto {
	/**
	 * 已管理设备数量
	 */
	@Getter
	@Setter
	private long managedDevice;
	/**
	 * 最大管理设备数量
	 */
	@Getter
	@Setter
	private long maxManagedDevice;
	/**
	 * 设备列表刷新时间
	 * <p>格式：yyyy-MM-dd HH:mm
	 */
	@Getter
	@Setter
	private String dv8SysUpdateTime;
	/**
	 * 设备列表刷新时间戳
	 */
	@Getter
	@Setter
	private long dv8SysUpdateTimestamp;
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
	@Getter
	@Setter
	private String versionType;
	/**
	 * [主控端]版本号
	 */
	@Getter
	@Setter
	private String versionNumber;
	/**
	 * [主控端]上次系统的启动时间
	 * <p>格式：yyyy-MM-dd HH:mm
	 */
	@Getter
	@Setter
	private String sysUpTime;
	/**
	 * 过期天数(versionType 为5类型必须包含该字段,其他时间为0)
	 */
	@Getter
	@Setter
	private int overdueDays;
	

	/**
	 * Arguments are positional: the two counts are both long, and four of the Strings sit side by
	 * side, so swapping two of them still compiles and silently mixes up fields. Keep call sites
	 * in this exact order.
	 */
	public DV8SystemInfoOutDto(long managedDevice, long maxManagedDevice, String dv8SysUpdateTime,
			long dv8SysUpdateTimestamp, String versionType, String versionNumber, String sysUpTime,int overdueDays) {
		this.managedDevice = managedDevice;
		this.maxManagedDevice = maxManagedDevice;
		this.dv8SysUpdateTime = dv8SysUpdateTime;
		this.dv8SysUpdateTimestamp = dv8SysUpdateTimestamp;
		this.versionType = versionType;
		this.versionNumber = versionNumber;
		this.sysUpTime = sysUpTime;
		this.overdueDays = overdueDays;
	}

	/**
	 * Declaring the full constructor removes Java's implicit default one. This restores it for
	 * code that creates the object empty and then fills it through setters.
	 */
	public DV8SystemInfoOutDto() {

	}

}
