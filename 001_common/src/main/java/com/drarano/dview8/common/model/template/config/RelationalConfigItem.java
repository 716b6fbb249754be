/*
 * A serializable data holder for one configuration item, with an index, component type, name,
 * value or values, OID details, display settings and editing flags; Lombok generates every
 * accessor, equals, hashCode and toString.
 */
package com.drarano.dview8.common.model.template.config;

import com.alibaba.fastjson.JSONObject;
import com.drarano.dview8.common.model.template.OIDEnumValue;
import com.drarano.dview8.common.model.template.ValueType;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Transient;

/**
 * The all-args constructor takes every instance field in declaration order, so adding or
 * reordering fields changes its signature.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class RelationalConfigItem implements Serializable {
	/**
	 * Being static, this is left out of Lombok's accessors and constructors.
	 */
	@Transient
	private final static long serialVersionUID = 1L;
		// 字段
		private String index;
		
		//当前索引的组件类型
		private String componentType;
		
	    private String name;
	    
	    //备注
	    private String note;
	    
	    //字段值
	    private String value;
	    
	    //单个或者多个字段值
	    private List<String> values;
	    
	    private String oid;
	    
	    //oid对应的数据类型
	    private String valueType;
	    
	    /**
	     * As a Boolean wrapper it may be null, and Lombok names its getter getIsIndex.
	     */
	    private Boolean isIndex;
	    
	    private String oidMethod;
	    
	    //占位
	    private String placeholder;
	    
	    
	    
	    //渲染权限
	    private JSONObject visible;
	  
	    private String defaultValue;
	    //是否是可写的
	    private String access;
	    
	    // oid->value 键值对
	    private List<OIDEnumValue> enumValues;
	    
	    // 错误消息提示
	    private String errorMsg;
	    
	    /**
	     * Null here is distinct from false.
	     */
	    private Boolean valueEditable;
	    
	    private String componentAlias;
	    
	    private Boolean oidEditable;
	    
	    private List<ValueType> valueTypes;
	    
	    private Boolean scriptEditable;
}
