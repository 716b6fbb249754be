/*
 * Each entry in log_DeviceConfig ties the run to its device, network, site, user and task. It
 * records the config type, function and result, and embeds the list of ConfigurationTemplate
 * entries within the document.
 */
package com.drarano.dview8.common.model.log;

import com.drarano.dview8.common.model.template.ConfigurationTemplate;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/** Log of one configuration run on one device. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "log_DeviceConfig")
public class DeviceConfigLog {

    @Id
    private String id;

    private String deviceId;

    private String networkId;

    private String siteId;

    private String userId;

    private String userName;

    private String taskId;

    private String task;

    private String configType;

    private String configFunction;

    private String configResult;

    private List<ConfigurationTemplate> configTemplates;

    /**
     * The single timestamp of the entry; the class has no create or update times.
     */
    private Date logTime;

}
