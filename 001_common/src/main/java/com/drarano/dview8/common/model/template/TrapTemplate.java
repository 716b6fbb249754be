/*
 * Maps a trap template to the MongoDB collection DView8_TrapTemplate, with id stored as the
 * document key through @Id and the rule and binding-variable lists embedded in the same document.
 * Lombok generates the accessors, equals, hashCode, toString, a no-arg constructor and an all-args
 * constructor whose parameters follow the field declaration order, so reordering fields changes
 * that constructor's signature. The flags are boxed Booleans, so an unset flag reads as null
 * rather than false.
 */
package com.drarano.dview8.common.model.template;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 告警模板
 */
@Document(collection = "DView8_TrapTemplate")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TrapTemplate implements Serializable{
	@Transient
    private static final long serialVersionUID = 1L;
    
    /**
     * 告警 ID
     */
    @Id
    private String id;
    /**
     * 告警模板名称。
     */
    private String name;
    /**
     * 告警模板描述。
     */
    private String description;
    /**
     * 告警开关。
     */
    private Boolean isOpen;
    /**
     * SNMP 协议号。
     */
    private String snmpTrapVersion;
    /**
     * 告警类型。
     */
    private String genericType;
    /**
     * OID。
     */
    private String trapOid;
    /**
     * OID 描述。
     */
    private String oidDescription;
        /**
     * 告警规则。
     */
    private List<EventThreshold> trapRules;
    /**
     * 告警变量列表。
     */
    private List<BindingVariable> trapBindingVariables;
    /**
     * 模板库中该告警规则是否为内置规则，true是，false否。
     */
    private Boolean isBuiltIn;
    /**
     * 模板库中告警规则是否可编辑，true是，false否。
     */
    private Boolean isModifiable;
    /**
     * 创建时间。
     */
    private Date createTime;
    /**
     * 更新时间。
     */
    private Date updateTime;
}
