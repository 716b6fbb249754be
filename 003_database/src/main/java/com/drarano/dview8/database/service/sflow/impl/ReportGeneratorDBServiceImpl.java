/*
 * Spring service over ReportGeneratorPersistence for report generator definitions. Most methods
 * forward directly, while the paged query normalises paging and sort before delegating. The two
 * single-object lookups answer null input with null. Several reads take a field-name varargs list
 * that is handed through to persistence unchanged.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.dto.report.ReportInDto;
import com.drarano.dview8.common.model.report.ReportGenerator;
import com.drarano.dview8.database.repository.sflow.ReportGeneratorPersistence;
import com.drarano.dview8.database.service.sflow.ReportGeneratorDBService;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections4.map.LinkedMap;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportGeneratorDBServiceImpl implements ReportGeneratorDBService {
    @Autowired
    private ReportGeneratorPersistence reportGeneratorPersistence;

    @Override
    public void createReportGenerators(List<ReportGenerator> reportGenerators) {
        this.reportGeneratorPersistence.createReportGenerators(reportGenerators);
    }

    @Override
    public ReportGenerator queryReportGeneratorById(String id) {
        // A null id short-circuits to null with no query.
        if (id == null) {
            return null;
        }
        return this.reportGeneratorPersistence.queryReportGeneratorById(id);
    }

    @Override
    public List<ReportGenerator> queryAllByReportGenerator(ReportGenerator reportGenerator, String ... fields) {
        // A null template returns null rather than an empty list, so callers must check for null.
        if (reportGenerator == null) {
            return null;
        }
        return this.reportGeneratorPersistence.queryAllByReportGenerator(reportGenerator, fields);
    }

    @Override
    public void updateReportGenerators(List<ReportGenerator> reportGenerators) {
        this.reportGeneratorPersistence.updateReportGenerators(reportGenerators);
    }

    @Override
    public void removeReportGenerators(List<String> ids) {
        this.reportGeneratorPersistence.removeReportGenerators(ids);
    }

    @Override
    public List<ReportGenerator> queryReportGenerators(ReportInDto condition, Integer pageSize, Integer pageNum, Map<String, String> sorter) {
        // Example: a pageSize of 0 and a null pageNum become 10 and 1, and an absent or empty
        // sorter becomes a LinkedMap with createTime DESC as the single default ordering.
        if(pageSize == null || pageSize <= 0) {
            pageSize = 10;
        }
        if(pageNum == null || pageNum <= 0) {
            pageNum = 1;
        }
        if (sorter == null || sorter.isEmpty()) {
            sorter = new LinkedMap<>();
            sorter.put("createTime", "DESC");
        }
        return this.reportGeneratorPersistence.queryReportGeneratorsByPage(condition,pageNum, pageSize, sorter);
    }

    @Override
    public Long queryCount(ReportInDto condition) {
        return this.reportGeneratorPersistence.queryCount(condition);
    }

    @Override
    public ReportGenerator queryReportGeneratorByName(String name, String... fields) {
        return this.reportGeneratorPersistence.queryReportGeneratorByName(name, fields);
    }

    @Override
    public boolean queryByScheduleId(String id) {
        return this.reportGeneratorPersistence.queryByScheduleId(id);
    }

    @Override
    public void removeMigrationData() {
        this.reportGeneratorPersistence.removeMigrationData();
    }

    @Override
    public List<String> queryReportGeneratorIds(String query) {
        return this.reportGeneratorPersistence.queryReportGeneratorIds(query);
    }

    @Override
    public List<ReportGenerator> queryReportGeneratorsByDeviceIds(List<String> deviceIds, String... fields) {
        return this.reportGeneratorPersistence.queryReportGeneratorsByDeviceIds(deviceIds, fields);
    }

    @Override
    public void removeReportGeneratorsByUserNames(List<String> userNames) {
        this.reportGeneratorPersistence.removeReportGeneratorsByUserNames(userNames);
    }

    @Override
    public void updateReportGeneratorFields(List<ReportGenerator> reportGenerators, String fields) {
        this.reportGeneratorPersistence.updateReportGeneratorFields(reportGenerators, fields);
    }

}
