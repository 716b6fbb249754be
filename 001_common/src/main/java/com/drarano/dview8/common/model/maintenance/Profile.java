/*
 * Stores a named configuration profile in DView8_Profile, scoped to a site, network and group,
 * with ids and names side by side. It holds a protocol method and embeds its ConfigurationTemplate
 * list.
 */
package com.drarano.dview8.common.model.maintenance;

import com.drarano.dview8.common.model.template.ConfigurationTemplate;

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
@Document(collection = "DView8_Profile")
public class Profile {

    @Id
    private String profileId;

    private String name;

    private String site;

    private String networkId;

    private String networkName;

    private String groupId;

    private String groupName;

    private String protocolMethod;

    private List<ConfigurationTemplate> configTemplates;

    /**
     * Boxed Boolean, so it may be null, unlike the primitive customViewConfig of ConfigTask.
     */
    private Boolean customViewConfig;

    private Date createTime;

    private Date updateTime;

}
