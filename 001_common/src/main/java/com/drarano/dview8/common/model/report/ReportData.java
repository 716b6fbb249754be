/*
 * Pairs a report table's title and data of any type T with chart path, content key and paragraph
 * text.
 */
package com.drarano.dview8.common.model.report;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class ReportData<T> {
    private String tableTitle;
    private T tableDatas;
    private String chartPath;
    private String contentKey;
    private String paragraph;


}
