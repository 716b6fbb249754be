/*
 * One trap variable binding, an OID and a value each with a description, embedded in TrapLog and
 * TrapOID.
 */
package com.drarano.dview8.common.model.mib;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class TrapBindingVariable {

    private String id;

    private String oid;

    private String oidDescription;

    private String value;

    private String valueDescription;

}
