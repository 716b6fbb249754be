/*
 * Records one received SNMP trap in DView8_TrapLog. It keeps the sending device, the trap OID with
 * its description, the version and generic type. The variable bindings are embedded as
 * TrapBindingVariable entries.
 */
package com.drarano.dview8.common.model.event;

import com.drarano.dview8.common.model.mib.TrapBindingVariable;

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
@Document(collection = "DView8_TrapLog")
public class TrapLog {

    @Id
    private String id;

    private String deviceId;

    private String deviceIp;

    private String trapOid;

    private String trapOidDescription;

    private String version;

    private String genericType;

    private List<TrapBindingVariable> content;

    private String alarmId;

    private Date createTime;

    private Date updateTime;

}
