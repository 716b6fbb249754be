/*
 * Stores the inherited report fields in MongoDB, in the collection named for port traffic, and
 * adds no fields.
 */
package com.drarano.dview8.common.model.report;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 设备端口流量 信息集合
 **/
@Document(collection = "DView8_ReportPortTraffic")
public class ReportWiredTraffic extends ReportItem {
    private static final long serialVersionUID = 1L;
}
