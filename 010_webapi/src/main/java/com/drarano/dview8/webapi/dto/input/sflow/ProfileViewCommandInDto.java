/*
 * Mutable request bean for an sFlow profile view; Lombok supplies accessors, equals, hashCode,
 * toString, an empty constructor and one taking all five fields in declaration order.
 */
package com.drarano.dview8.webapi.dto.input.sflow;

import com.alibaba.fastjson.JSONObject;

import java.io.Serializable;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * <pre>
 *  Sflow-Profile
 * </pre>
 * 
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProfileViewCommandInDto implements Serializable {
    
    /**
     * serialVersionUID.
     */
    private static final long serialVersionUID = 1L;
    
    private String moduleType;
    private String templateFor;
    private String deviceId;
    /**
     * Holds free-form key/value input, and this type requires no particular keys.
     */
    private JSONObject inputValues;
    private String type;
}
