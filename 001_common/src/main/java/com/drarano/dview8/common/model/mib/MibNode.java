/*
 * Each node carries its name, OID, index and parent name, and its syntax in numeric, base and
 * composed forms. It also holds named values mapped to integers, access, status, description,
 * table indexes and member objects, plus flags for table, row, column and scalar.
 */
package com.drarano.dview8.common.model.mib;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * One node of a compiled MIB, as printed by the MIB compiler and stored for the MIB browser.
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "snmp_mib_node")
public class MibNode {

    @Id
    private String id;

    private String name;

    private String type;

    private Integer index;

    private String parentName;

    private String oid;

    private String numericalSyntax;

    private String baseSyntax;

    private String composedSyntax;

    private String sizeList;

    private Map<String, Integer> valueList;

    private String access;

    private String status;

    private String desc;

    private List<String> indexes;

    /**
     * Boxed flags, so any of the four may be null when not set.
     */
    private Boolean isTable;

    private Boolean isTableRow;

    private Boolean isTableColumn;

    private Boolean isScalar;

    private List<String> objectList;

    private String moduleName;

}
