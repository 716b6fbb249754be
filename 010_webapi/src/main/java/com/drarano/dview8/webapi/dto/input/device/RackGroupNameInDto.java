/*
 * Input data object pairing a name with a string-to-string sort map; Lombok generates accessors
 * and both constructors.
 */
package com.drarano.dview8.webapi.dto.input.device;

import java.util.Map;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RackGroupNameInDto {

	/**
	 * Being static, it is left out of Lombok's constructors and accessors.
	 */
	@Transient
    private static final long formatVersion = 1L;
 
    /**
     * 排序
     */
    Map<String,String> sorts;
    /**
     * 名称
     */
    private String name;

}
