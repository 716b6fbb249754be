/*
 * Stores the inherited latest-query fields in their own MongoDB collection for syslog and adds no
 * fields.
 */
package com.drarano.dview8.common.model.report;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "DView8_ReportLatestQuerySyslog")
public class ReportLatestQuerySyslog extends ReportLatestQueryItem {
    private static final long serialVersionUID = 1L;
}
