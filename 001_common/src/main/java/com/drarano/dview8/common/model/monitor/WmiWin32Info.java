/*
 * Bundles one device's collected results with the ids, credential and timestamp they belong to;
 * Lombok generates accessors and both constructors.
 */
package com.drarano.dview8.common.model.monitor;

import com.drarano.dview8.common.model.credit.AccountCredit;

import java.util.List;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class WmiWin32Info {

    private String id;

    private String elementId;

    private String deviceIp;

    private String monitorCategoryId;

    private String monitorTemplateId;

    /**
     * Maps each key to a list of rows, each row being string names to string values.
     */
    private Map<String, List<Map<String, String>>> rs;

    private AccountCredit credit;

    private long createTimestamp;

}
