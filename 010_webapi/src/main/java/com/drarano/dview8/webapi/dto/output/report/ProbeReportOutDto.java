/*
 * Serializable report payload holding one unit string and three timestamped value series, for
 * inbound, outbound and total traffic.
 */
package com.drarano.dview8.webapi.dto.output.report;

import com.drarano.dview8.webapi.dto.output.common.StampValue;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.io.Serializable;
import java.util.List;

/**
 * The all-args constructor takes unit, rxTraffic, txTraffic and totalTraffic in field order, so
 * reordering the fields changes its signature.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ProbeReportOutDto implements Serializable {


    /**
     * 序列号
     */
    private static final long serialVersionUID = 1L;
    /**
     * 单位
     */
    private String unit;
    /**
     * 入口流量
     */
    private List<StampValue> rxTraffic;
    /**
     * 出口流量
     */
    private List<StampValue> txTraffic;
    /**
     * 总流量
     */
    private List<StampValue> totalTraffic;

}
