/*
 * Groups one device template's ID and name with its configuration categories as a Lombok
 * serializable output record.
 */
package com.drarano.dview8.webapi.dto.output.maintenance;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class DevTempConfigCategory implements Serializable {
    private static final long   serialVersionUID     = 1L;

    private String              devTemplateId;          //ID

    private String              devTemplateName;        //设备模板名称

    /**
     * Left null by the no-args constructor until set.
     */
    private List<ConfigCategoryTemplate> configCategorys; //设备对应种类以及配置项
}
