/*
 * Wraps the SNMP OID entries linked to a template. Lombok supplies the accessors, equality and
 * constructors. Under @JsonInclude(NON_NULL), the list is left out of JSON when it is null.
 */
package com.drarano.dview8.common.model.template;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonInclude.Include;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

/**
 * 关联OID
 */

@Setter
@Getter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
@JsonInclude(Include.NON_NULL)
public class RelationalOids implements Serializable {

	private static final long serialVersionUID = 8878786777559099875L;

	private List<MonitorTemplateOIDCopy> snmpOidList;

}
