/*
 * Serializable wrapper around one list of RelationalConfigItem entries, with Lombok accessors and
 * constructors.
 */
package com.drarano.dview8.common.model.template.config;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor 
public class ItemRelationalOids implements Serializable{

	@Transient
	private static final long serialVersionUID = 1L;
	/**
	 * No default is set, so the list stays null until assigned.
	 */
	private List<RelationalConfigItem> configItems;	
}
