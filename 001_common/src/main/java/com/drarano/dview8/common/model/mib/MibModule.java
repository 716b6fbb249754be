/*
 * MongoDB document, kept in the snmp_mib_module collection, describing one MIB module file: its
 * identity, source, dependencies, upload time and whether parsing worked. Lombok generates
 * accessors, equals, hashCode and both constructors.
 */
package com.drarano.dview8.common.model.mib;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "snmp_mib_module")
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MibModule {
    @Transient
    private static final long serialVersionUID = 1L;

    private String moduleName;

    private String rootOid;

    private Integer nodeCount;

    private String src;

    private String fileName;

    private List<String> dependencies;

    /**
     * Primitive long, so it reads 0 when never set, whereas the boxed fields read null.
     */
    private long uploadTime;

    private Boolean parseSuccess;

    private String errDetail;

}
