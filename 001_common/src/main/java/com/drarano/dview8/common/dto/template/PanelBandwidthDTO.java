/*
 * Bandwidth set of one panel type: its PanelRate list and an order value, with create and update
 * times as Date and Long timestamp pairs. Equality includes DViewDto state.
 */
package com.drarano.dview8.common.dto.template;

import com.drarano.dview8.common.core.base.DViewDto;
import com.drarano.dview8.common.model.template.PanelRate;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Date;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class PanelBandwidthDTO extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String type;
    /**
     * Boxed Integer, so an unset order is null rather than 0, and unboxing it while null throws
     * NullPointerException.
     */
    private Integer order;
    private List<PanelRate> bandwidths;
    private Date createTime;
    private Long createTimestamp;
    private Date updateTime;
    private Long updateTimestamp;
}
