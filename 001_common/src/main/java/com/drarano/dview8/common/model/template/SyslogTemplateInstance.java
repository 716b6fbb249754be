/*
 * MongoDB document in DView8_SyslogTemplate_Instance that ties a syslog template, by
 * syslogTemplateId, to one device by deviceId, holding its own stored copy of the name, open flag,
 * severities, description and rules.
 */
package com.drarano.dview8.common.model.template;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Constructor argument order differs from SyslogTemplate, since isOpen comes before severitys
 * here.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
/**
 * @Description syslog模板实例
 */
@Document(collection = "DView8_SyslogTemplate_Instance")
public class SyslogTemplateInstance {

	@Id
	private String syslogTemplateInstanceId;
	// 关联的模板Id
	private String syslogTemplateId;
	// 关联的设备id
	private String deviceId;
	// 模板名称
	private String syslogTemplateName;
	// 是否开启syslog
	private Boolean isOpen;
	// severity列表
	private List<String> severitys;
	// 模板描述
	private String description;
	// syslog规则
	private List<EventThreshold> syslogRules;
	// 创建时间
	private Date createTime;

	private Date updateTime;

}
