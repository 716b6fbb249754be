/*
 * Carries a trap log record with typed fields: the bound variables as a list, the time as a Long,
 * and the alarm-association and history flags as Booleans. Lombok supplies accessors, equality and
 * both constructors, and Serializable lets instances travel as Java serialized objects.
 */
package com.drarano.dview8.webapi.dto.output.event;

import com.drarano.dview8.common.model.mib.TrapBindingVariable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

@AllArgsConstructor
@NoArgsConstructor
@Data
public class TrapLogOutDto implements Serializable {
    /**
     * Fixed so that serialized instances stay readable after recompiling, as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 5070153290611388027L;

    private String id;

    /**
     * SNMPtrap版本信息
     */
    private String snmpVersion;

    private String genericType;

    /**
     * 设备名称
     */
    private String systemName;

    private String level;

    /**
     * OID,用于区分Trap类型
     */
    private String trapOid;

    /**
     * 翻译后的Trap消息
     */
    private String message;

    private String trapOidName;

    /**
     * 绑定数据实体，复杂对象参考TrapBindingVariable.java
     */
    private List<TrapBindingVariable> content;

    /**
     * 组织名称
     */
    private String org;

    /**
     * 站点名称
     */
    private String site;

    /**
     * 网络名称
     */
    private String network;

    /**
     * IP地址
     */
    private String ip;

    /**
     * Boxed, so it may be null as well as true or false, and unboxing a null throws.
     */
    private Boolean associatedAlarm;

    private Long time;

    /**
     * 关联设备id
     */
    private String deviceId;

    /**
     * 是否为历史事件
     */
    private Boolean isHistory;

    private String deviceCategory;

}
