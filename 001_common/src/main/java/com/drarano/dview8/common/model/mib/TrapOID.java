/*
 * Defines a trap in DView8_TrapOID by name, OID, type and description, with its binding variables
 * embedded as TrapBindingVariable entries.
 */
package com.drarano.dview8.common.model.mib;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_TrapOID")
public class TrapOID {

    @Id
    private String id;

    private String name;

    private String oid;

    private String type;

    private String description;

    private List<TrapBindingVariable> bindingVariables;

    private Date createTime;

    private Date updateTime;

}
