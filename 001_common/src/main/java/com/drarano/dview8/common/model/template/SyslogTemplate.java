/*
 * Defines the MongoDB document stored in DView8_SyslogTemplate: a named syslog template with an
 * on/off flag, EventThreshold rules, a severity list and built-in and modifiable flags. Lombok
 * generates the accessors, equals/hashCode, toString and both constructors.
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
 * The all-args constructor takes fields in declaration order, so reordering fields changes its
 * signature.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
/**
 * @Description syslog模板
 */
@Document(collection = "DView8_SyslogTemplate")
public class SyslogTemplate implements Serializable {

	@Transient
	private static final long serialVersionUID = 1L;

	@Id
	private String syslogTemplateId;
	// 模板名称
	private String syslogTemplateName;
	// 模板描述
	private String description;
	// 是否开启syslog
	private Boolean isOpen;
	// syslog规则
	private List<EventThreshold> syslogRules;
	// severity列表
	private List<String> severitys;
	// 模板是否内置
	private Boolean isBuiltIn;
	// 模板是否允许修改
	private Boolean isModifiable;
	// 创建时间
	private Date createTime;

	private Date updateTime;

}
