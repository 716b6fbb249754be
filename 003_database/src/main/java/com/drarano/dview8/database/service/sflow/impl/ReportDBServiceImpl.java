/*
 * Spring service over ReportPersistence for generated report records, mostly forwarding calls. Its
 * one piece of logic, handleUserExpiredReport, counts a generator's report files. Past a limit set
 * by the user's role level, it passes that limit to persistence's updateExpiredReport. When the
 * caller does not supply the level, it resolves it through UserInfoDBService and RoleDBService.
 */
package com.drarano.dview8.database.service.sflow.impl;

import com.drarano.dview8.common.constant.DViewConstant;
import com.drarano.dview8.common.model.report.Report;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.database.repository.sflow.ReportPersistence;
import com.drarano.dview8.database.service.sflow.ReportDBService;
import com.drarano.dview8.database.service.user.RoleDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ReportDBServiceImpl implements ReportDBService {
    @Autowired
    private ReportPersistence reportPersistence;

    /**
     * These two services are used only by handleUserExpiredReport, for the role-level lookup.
     */
    @Autowired
    private UserInfoDBService userInfoDBService;

    @Autowired
    private RoleDBService roleDBService;

    @Override
    public void createReports(List<Report> reports) {
        this.reportPersistence.createReports(reports);
    }

    @Override
    public List<Report> queryAllReportById(String id) {
        // A null id returns null, not an empty list.
        if (id == null) {
            return null;
        }
        return this.reportPersistence.queryAllReportById(id);
    }

    @Override
    public List<Report> queryAllReports() {
        return this.reportPersistence.queryAllReports();
    }

    @Override
    public void removeReport(List<String> ids) {
        this.reportPersistence.removeReport(ids);
    }

    @Override
    public Report queryReportById(String id) {
        return this.reportPersistence.queryReportById(id);
    }

    @Override
    public void removeReportsByGeneratorId(List<String> generatorIds) {
        this.reportPersistence.removeReportsByGeneratorId(generatorIds);
    }

    @Override
    public Report queryReportByName(String userName) {
        return this.reportPersistence.queryReportByName(userName);
    }

    @Override
    public void updateReports(List<Report> reports) {
        this.reportPersistence.updateReports(reports);
    }

    @Override
    public void removeMigrationData() {
        this.reportPersistence.removeMigrationData();
    }

    @Override
    public long queryCountReportFile(String uuid) {
        return this.reportPersistence.queryCountReportFile(uuid);
    }

    @Override
    public void updateExpiredReport(String uuid, int size) {
        this.reportPersistence.updateExpiredReport(uuid, size);
    }

    @Override
    public List<Report> queryAllReportParamById(List<String> generatorIds, String ... fields) {
        return this.reportPersistence.queryAllReportParamById(generatorIds, fields);
    }

    @Override
    public long queryAllReportCountByIds(List<String> generatorIds, String condition) {
        return this.reportPersistence.queryAllReportCountByIds(generatorIds, condition);
    }

    @Override
    public void handleUserExpiredReport(String generatorId, Integer level) {
        // The count comes first so that the user and role lookups are skipped when there are 99 or
        // fewer files.
        long count = this.reportPersistence.queryCountReportFile(generatorId);
        if(count <= 99){
            return;
        }
        int userLevel;
        // Without a supplied level, generatorId is used as the username and only the privilege
        // field is requested. The first privilege entry's roleId then gives the role whose level
        // applies.
        if(level == null) {
            User loginUser = this.userInfoDBService.queryUserByUsername(generatorId, "privilege");
            userLevel = this.roleDBService.queryById(loginUser.getPrivilege().get(0).getRoleId()).getLevel();
        } else {
            userLevel = level;
        }
        // Caps by level are 499 for org or super administrators, 199 for site administrators and
        // 99 for network administrators; other levels get no update. Example: a count of 250 for a
        // site administrator calls updateExpiredReport(generatorId, 199), while the same count for
        // an org administrator calls nothing.
        if((userLevel == DViewConstant.RoleLevel.OrgAdministrator || userLevel == DViewConstant.RoleLevel.SuperAdministrator) && count > 499) {
            this.reportPersistence.updateExpiredReport(generatorId, 499);
        }
        if((userLevel == DViewConstant.RoleLevel.SiteAdministrator) && count > 199) {
            this.reportPersistence.updateExpiredReport(generatorId, 199);
        }
        if((userLevel == DViewConstant.RoleLevel.NetworkAdministrator) && count > 99) {
            this.reportPersistence.updateExpiredReport(generatorId, 99);
        }
    }

    @Override
    public void removeReportsByUserNames(List<String> userNames) {
        this.reportPersistence.removeReportsByUserNames(userNames);
    }
}
