/*
 * Wraps a list of TopologyInfo entries as one serializable collection result. The list is null
 * until set.
 */
package com.drarano.dview8.common.model.topology;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 拓扑采集结果
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
public class TopologyInfos implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<TopologyInfo> topologyInfos;
}
