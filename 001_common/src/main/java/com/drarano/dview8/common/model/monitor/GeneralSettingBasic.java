/*
 * Holds a serializable basic setting: a template id, an on/off flag and an interval, all boxed, so
 * unset values stay null.
 */
package com.drarano.dview8.common.model.monitor;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @程序说明 : 基本设置
 *
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class GeneralSettingBasic implements Serializable {

	private static final long serialVersionUID = 1L;
	private String templateId;	
	private Boolean isOpen;	
	private Integer interval;	
}
