/*
 * A serializable bean describing one OID entry of a monitor template; Lombok generates accessors,
 * equality and both constructors, and Jackson leaves null fields out of its JSON.
 */
package com.drarano.dview8.common.model.template;

import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.annotation.JsonInclude;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * The all-arguments constructor takes fields in declaration order, so reordering fields changes
 * its parameter order.
 */
@Data
@NoArgsConstructor
@JsonInclude(JsonInclude.Include.NON_NULL)
@AllArgsConstructor
public class MonitorTemplateOIDCopy implements Serializable {

    private static final long serialVersionUID = 8878786777559099875L;
    private String oid;
    private String id;
    private String name;
    private String valueType;
    private String valueUnit;
    private List<OIDEnumValue> enumValues;
    private Boolean isLeafNode;
    private Boolean isIndex;
    private String access;
    private String oidMethod;

    private String placeholder;

    private String defaultValue;
    private JSONObject visible;

}
