/*
 * Input holder for editing a monitor instance: its id, template id, interval, description and one
 * MonitorTemplateItem.
 */
package com.drarano.dview8.webapi.dto.input.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.MonitorTemplateItem;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class MonitorInstanceEditInDto extends DViewDto {
    private static final long serialVersionUID = 1L;
    private String instanceId;
    private String templateId;
    /**
     * Boxed Integer, so an omitted interval stays null rather than zero.
     */
    private Integer interval;
    private String description;
    private MonitorTemplateItem monitorItem;
}
