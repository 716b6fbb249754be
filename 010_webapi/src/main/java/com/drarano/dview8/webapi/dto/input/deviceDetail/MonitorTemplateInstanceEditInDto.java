/*
 * Carries an edit of a monitor template instance (its id, polling interval, note and monitor
 * items) and converts the item DTOs into MonitorTemplateItem models. Each conversion call builds
 * new model objects, copying each item's OID expression and, for each of its OIDs, the oid and
 * name.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import com.drarano.dview8.common.dto.template.MonitorTemplateItemDTO;
import com.drarano.dview8.common.dto.template.MonitorTemplateOIDDTO;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import com.drarano.dview8.common.model.template.MonitorTemplateOID;
import com.google.common.collect.Lists;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * @ClassName: MonitorTemplateInstanceEditInDto
 * @Description: 模板实例编辑入参
 **/
@Data
@AllArgsConstructor
@NoArgsConstructor
public class MonitorTemplateInstanceEditInDto implements Serializable{
    /**
     * Serialization version fixed at 1 so serialized forms stay compatible.
     */
    private static final long serialVersionUID = 1L;
    /**
     * 模板实例ID
     */
    private String monitorTemplateInstanceId;
    /**
     *轮询间隔
     */
    private Integer interval;
    /**
     * 备注
     */
    private String description;
    /**
     * 监控项列表
     */
    private List<MonitorTemplateItemDTO> monitorItems;

    //DTO转模型（监控项列表）
    public List<MonitorTemplateItem> getMonitorItemsFromDTO() {
        // The result starts empty, so a null item list yields an empty list rather than null.
        List<MonitorTemplateItem> monitorTemplateItems = Lists.newArrayList();
        MonitorTemplateItem monitorTemplateItem = null;
        if(this.monitorItems != null) {
            for (MonitorTemplateItemDTO monitorTemplateItemDTO : this.monitorItems) {
                // A fresh model object per DTO, so the returned list holds no request objects.
                monitorTemplateItem = new MonitorTemplateItem();
                monitorTemplateItem.setOidExpression(monitorTemplateItemDTO.getOidExpression());
                List<MonitorTemplateOID> oids = Lists.newArrayList();
                MonitorTemplateOID monitorTemplateOID = null;
                // Each item's snmpOidList must be non-null, because it is iterated directly.
                // Example: items with 3 and 1 OIDs give two models whose OID lists have sizes 3
                // and 1.
                for (MonitorTemplateOIDDTO monitorTemplateOIDDTO : monitorTemplateItemDTO.getSnmpOidList()) {
                    monitorTemplateOID = new MonitorTemplateOID();
                    monitorTemplateOID.setOid(monitorTemplateOIDDTO.getOid());
                    monitorTemplateOID.setName(monitorTemplateOIDDTO.getName());
                    oids.add(monitorTemplateOID);
                }
                monitorTemplateItem.setSnmpOidList(oids);
                monitorTemplateItems.add(monitorTemplateItem);
            }
        }
        // Models come back in the same order as the input items.
        return monitorTemplateItems;
    }
}
