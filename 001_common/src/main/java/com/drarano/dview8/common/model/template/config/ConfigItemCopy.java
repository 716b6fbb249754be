/*
 * Serializable bean for one configuration item. It holds the item's index and how that index is
 * obtained, its component type, name, note and value, and an OID with its value type, method and
 * index suffix. It also carries options and a string-to-string value map.
 */
package com.drarano.dview8.common.model.template.config;

import java.io.Serializable;
import java.util.Map;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor

public class ConfigItemCopy implements Serializable{
	
	@Transient
	private static final long serialVersionUID = 1L;
	private String index;
	private String componentType;
	/**
	 * True after the no-args constructor; the all-args constructor takes it from its argument, and
	 * Lombok names the accessors isInputBox and setInputBox.
	 */
	private boolean isInputBox = true;
	private String name;
	
	private String indexMethod;
	private String note;
	
	private String value;
	private String oid;
	private String valueType;
	private String indexSuffixNumber;
	private String oidMethod;
	private String options;// 选项
	private Map<String, String> valueList;
	
}
