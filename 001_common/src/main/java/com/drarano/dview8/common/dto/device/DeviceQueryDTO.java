/*
 * Gathers query filters for devices by run type, name, network, address, vendor, interface,
 * threshold and monitor types. It also holds id lists to include or exclude and a few optional
 * flags, and its equals and hashCode include the inherited DViewDto fields.
 */
package com.drarano.dview8.common.dto.device;

import com.drarano.dview8.common.core.base.DViewDto;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class DeviceQueryDTO extends DViewDto {
    

    private static final long serialVersionUID = 1L;
    

    private String deviceRunType;

    private String sysName;
    
    private String networkName;

    /**
     * Lombok setters store these lists as given, without copying, so later changes by the caller
     * show through.
     */
    private List<String> networkIds;

    private String monitorCategoryId;

    private String ipAddr;

    private String macAddr;

    private String moduleType;

    private String vendor;

    private String ifIndex;

    private String thresholdType;

    private String monitorType;
    
    private String genericType;

    private List<String> deviceIds;
    //在列表中标记出写过水印的设备
    private Boolean writeFilter;

    // 过滤指定的设备id
    private List<String> filteredDeviceIds;

    /**
     * Boxed flags such as this one can be null, which stays distinct from false, so a null flag
     * can mean that no condition is applied.
     */
    private Boolean isOpen;//忽略设备开启状态

    private Integer interval;//轮询间隔Interval
    
    private Boolean monitorSettings;//设备监控点配置监控点数量是否为0  如果查询参数此属性为空时 忽略此条件查询-true查询该字段或者子表不为空的设备，false:查询该字段和子表都为空的设备
}
