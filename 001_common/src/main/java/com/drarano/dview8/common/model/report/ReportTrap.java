/*
 * Stores the inherited report fields in a dedicated MongoDB collection for traps and adds no
 * fields.
 */
package com.drarano.dview8.common.model.report;

import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Trap 信息集合
 **/
@Document(collection = "DView8_ReportTrap")
public class ReportTrap extends ReportItem {
    private static final long serialVersionUID = 1L;
}
