/*
 * Stores the inherited latest-query fields in MongoDB, in the collection named for port traffic,
 * and adds no fields.
 */
package com.drarano.dview8.common.model.report;

import org.springframework.data.mongodb.core.mapping.Document;

@Document(collection = "DView8_ReportLatestQueryPortTraffic")
public class ReportLatestQueryWiredTraffic extends ReportLatestQueryItem {
    private static final long serialVersionUID = 1L;
}
