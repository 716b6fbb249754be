/*
 * Carries the filter values for a firmware upgrade query; Lombok generates accessors, both
 * constructors, and an equals/hashCode that also compares the superclass fields.
 */
package com.drarano.dview8.webapi.dto.input.maintenance;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

/***
 * 維護管理 /软件升级 /软件升级 查询 筛选条件
 */
@Data
@EqualsAndHashCode(callSuper = true)
@AllArgsConstructor
@NoArgsConstructor
public class FirmwareFileInDTO extends DViewDto {

    /**
     * Changing this value makes instances serialized under the old value fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /***
     * 站点名称
     */
    private String siteName;

    /***
     * 网元名称
     */
    private String networkName;

    /***
     * 模块型号
     */
    private String moudleName;

}
