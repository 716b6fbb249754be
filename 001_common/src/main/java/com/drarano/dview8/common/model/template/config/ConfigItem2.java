/*
 * Describes one configuration entry: index, component type and alias, name, value type with
 * display hint, note and editability. Lombok generates accessors and both constructors.
 */
package com.drarano.dview8.common.model.template.config;

import com.drarano.dview8.common.model.template.ValueType;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ConfigItem2 implements Serializable {
	@Transient
	private static final long serialVersionUID = 1L;

	private String index;
	private String componentType;
	private String name;
	private ValueType valueTypes;
	private String note;
	/**
	 * A primitive, so the no-arg constructor leaves it false rather than null.
	 */
	private boolean editable;
	private String componentAlias;
}
