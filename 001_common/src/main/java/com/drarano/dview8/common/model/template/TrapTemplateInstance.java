package com.drarano.dview8.common.model.template;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 告警模板实例
 */
@Document(collection = "DView8_TrapTemplate_Instance")
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TrapTemplateInstance {
	/**
	 * 实例化告警模板 ID
	 */
	@Id
	private String trapTemplateInstanceId;
	/**
	 * 告警模板 ID
	 */
	private String trapTemplateId;
	/**
	 * 设备 ID
	 */
	private String deviceId;
	/**
	 * 告警模板名称
	 */
	private String trapTemplateName;
	/**
	 * 告警开关。
	 */
	private Boolean isOpen;
	/**
	 * SNMP TRAP版本
	 */
	private String version;
	/**
	 * 事件级别
	 */
	private String eventLevel;
	/**
	 * 通用类型
	 */
	private String genericType;
	/**
	 * 告警的原因描述
	 */
	private String description;
	/**
	 * TRAP OID
	 */
	private String trapOid;
	/**
	 * 逻辑关系。
	 */
	private String logicalRelationship;
	/**
	 * 告警变量列表
	 */
	private List<BindingVariable> trapBindingVariables;
	/**
	 * createTime: 创建时间
	 */
	private Date createTime;
	/**
	 * updateTime: 更新时间
	 */
	private Date updateTime;
}
