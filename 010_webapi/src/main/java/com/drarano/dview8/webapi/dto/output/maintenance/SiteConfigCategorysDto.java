/*
 * Serializable holder for a site configuration category's device list, with Lombok-generated
 * accessors and constructors.
 */
package com.drarano.dview8.webapi.dto.output.maintenance;

import com.drarano.dview8.webapi.dto.output.network.SiteDevice;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

//场站配置类型
@AllArgsConstructor
@NoArgsConstructor
@Data
public class SiteConfigCategorysDto implements Serializable {

    /**
     * Fixed serialization version; changing it breaks reading previously serialized instances.
     */
    private static final long serialVersionUID = 1L;

    //场站设备列表
    private List<SiteDevice> siteDevices;

}
