/*
 * Stores a configuration backup schedule in MongoDB. It records the network and device template it
 * belongs to, the configuration template to use, the devices to back up and a discovery schedule
 * that times the backups.
 */
package com.drarano.dview8.common.model.maintenance;

import com.drarano.dview8.common.model.device.BasicDevice;
import com.drarano.dview8.common.model.discovery.DiscoverySchedule;
import com.drarano.dview8.common.model.template.ConfigurationTemplate;

import java.io.Serializable;
import java.util.List;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Document(collection="DView8_ConfigBackupSchedule")
@Setter
@Getter
@EqualsAndHashCode
@ToString
@AllArgsConstructor
@NoArgsConstructor
public class ConfigBackupSchedule implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * Serves as the Mongo document id, so saving with an existing id replaces that record.
     */
    @Id
    private String configBackupScheduleId;

    private String networkId;

    private String deviceTemplateId;

    private ConfigurationTemplate configTemplate;

    /**
     * Devices are embedded as copies inside this document, not stored as references.
     */
    private List<BasicDevice> devices;

    private DiscoverySchedule backupSchedule;
}
