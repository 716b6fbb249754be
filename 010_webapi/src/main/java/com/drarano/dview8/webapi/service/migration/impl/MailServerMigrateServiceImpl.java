/*
 * Copies the SMTP settings held in the old system's Email_SMTPServer collection into the
 * organisation's MailServer record, and logs progress through MigrationStatisticsService as it
 * goes. The method returns early if the table's statistics already read SUCCESS or Failure.
 * Otherwise it counts the source documents, marks the table RUN and reads the documents in pages
 * of 100. The first document of each page is mapped onto a MailServer, which is then created or
 * updated. The statistics row ends as SUCCESS with the source count, or as Failure with the
 * exception message.
 */
package com.drarano.dview8.webapi.service.migration.impl;

import com.drarano.dview8.common.enums.MigrationStatusEnum;
import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.model.migration.MigrationStatistics;
import com.drarano.dview8.common.model.migration.MongoURIParamsV2;
import com.drarano.dview8.common.utils.StringUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.repository.migration.Dv7DataMovePersistence;
import com.drarano.dview8.database.service.settings.MailServerDBService;
import com.drarano.dview8.webapi.service.migration.MailServerMigrateService;
import com.drarano.dview8.webapi.service.migration.MigrationStatisticsService;
import com.drarano.dview8.webapi.utils.SystemInfoConfig;

import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.compress.utils.Lists;
import org.bson.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class MailServerMigrateServiceImpl implements MailServerMigrateService {
    private static final Logger log = LoggerFactory.getLogger(MailServerMigrateServiceImpl.class);
    @Autowired
    private Dv7DataMovePersistence dv7DataMovePersistence;
    @Autowired
    private MailServerDBService mailServerDBService;
    @Autowired
    private MigrationStatisticsService migrationStatisticsService;
    @Autowired
    private SystemInfoConfig systemInfoConfig;

    // 表coll都是mongo collections中的表
    @Override
    public boolean migrateMailServer(MongoURIParamsV2 input, MigrateBaseInfo baseInfo) {
        // Statistics rows are keyed by this collection name. The same name is used for every
        // status check and update below, and it is also the source collection that is counted and
        // paged.
        String tableName = "Email_SMTPServer";
        MigrationStatistics tableStatus;
        // The outer try only catches failures outside the inner try, such as a null baseInfo or an
        // exception from the final SUCCESS upsert. It records them through modifyMigrationSum with
        // Failure status.
        try {
            log.debug("start migrate mailserver --{}", new Date());
            String orgId = baseInfo.getOrgId();
            // Counts pages read, not documents; it is multiplied by 100 whenever progress is
            // reported.
            long migrationCount = 0;
            long sourceCount = 0;
            String errorMsg = "";
            List<Document> mailServerList = Lists.newArrayList();
            long startTime = System.currentTimeMillis();
            try {
                // 如果已成功或已失败，直接退出；
                tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                // A finished table, whether successful or failed, is left alone and reported as
                // true, so a rerun does not migrate it again.
                if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                        || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                    return true;
                }

                long count = dv7DataMovePersistence.count(input, tableName);
                // The table is marked RUN with zero progress before any data is read; an empty
                // source is then marked SUCCESS at once.
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.RUN.getValue(), 0, errorMsg, tableName, count, migrationCount);
                if (count <= 0) {
                    migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), 0, errorMsg, tableName, count, migrationCount);
                    return true;
                }
                String id = null;

                // 先查询是否存在邮件配置
                String webAddress = null;
                // An existing configuration for the organisation supplies the id to update and
                // keeps its web domain. Without one, the domain falls back to https with the
                // configured server IP and front-end port.
                MailServer mainServer = mailServerDBService.queryByOrgId(orgId);
                if (mainServer != null) {
                    id = mainServer.getMailServerId();
                    webAddress = mainServer.getWebServerDomain();
                }
                if (webAddress == null) {
                    webAddress = "https://" + systemInfoConfig.getServerIp() + ":" + systemInfoConfig.getFrontPort();
                }

                sourceCount = count;
                int j = 1;
                // Runs once per page of 100. With count 250, i takes 250, 150 and 50, so pages 1
                // to 3 are read and migrationCount ends at 3.
                for (long i = count; i > 0; i -= 100) {
                    // The status is reread on every page, so a table marked SUCCESS or Failure by
                    // another caller during the run stops the loop; that status is written back
                    // with the progress so far.
                    tableStatus = migrationStatisticsService.queryMigrationStatisticsByTableName(tableName);
                    if (tableStatus != null && (tableStatus.getStatus() == MigrationStatusEnum.SUCCESS.getValue()
                            || tableStatus.getStatus() == MigrationStatusEnum.Failure.getValue())) {
                        migrationStatisticsService.upsertMgrationStatistics(tableStatus.getStatus(), 0, null, tableName, count, 100 * migrationCount);
                        return true;
                    }
                    mailServerList = dv7DataMovePersistence.selectByPage(input, tableName, j, 100);
                    j++;
                    migrationCount++;
                    // A new MailServer is built for each page, and only the first document of the
                    // page fills it.
                    MailServer mailServer = new MailServer();
                    // 存在多条数据，只取第一条数据
                    Iterator<Document> iterator = mailServerList.iterator();
                    if (iterator.hasNext()) {
                        Document bsonObject = iterator.next();
                        mailServer.setWebServerDomain(webAddress);
                        mailServer.setOrgId(orgId);
                        mailServer.setCreateTime(new Date());
                        mailServer.setUpdateTime(new Date());
                        // With no existing configuration, the id comes from the source document's
                        // _id through StringUtils.resetId; otherwise the existing id is kept so
                        // the update targets that record.
                        if (Utils.isEmpty(id)) {
                            mailServer.setMailServerId(StringUtils.resetId(bsonObject.getString("_id")));
                        } else {
                            mailServer.setMailServerId(id);
                        }
                        String fromEmailAddress = bsonObject.getString("FromEmailAddress");
                        if (!Utils.isEmpty(fromEmailAddress)) {
                            mailServer.setFromEmail(fromEmailAddress);
                        }

                        String fromUsername = bsonObject.getString("FromUsername");
                        String fromPassword = bsonObject.getString("FromPassword");

                        // Credentials are copied only when both username and password are
                        // non-empty, which selects SMTP authentication; if either is missing,
                        // Anonymous is used.
                        if (!Utils.isEmpty(fromUsername) && !Utils.isEmpty(fromPassword)) {
                            mailServer.setAuthentication("SMTP");
                            mailServer.setUserName(fromUsername);
                            mailServer.setPassword(fromPassword);
                        } else {
                            mailServer.setAuthentication("Anonymous");
                        }

                        Integer smtpServerPort = bsonObject.getInteger("SMTPServerPort");
                        if (smtpServerPort != null) {
                            mailServer.setPort(smtpServerPort);
                        }
                        String smtpServerHost = bsonObject.getString("SMTPServerHost");
                        if (!Utils.isEmpty(smtpServerHost)) {
                            mailServer.setServerName(smtpServerHost);
                        }
                        Boolean ssl = bsonObject.getBoolean("SSL");
                        // A missing or false SSL flag gives None; true gives SSL.
                        String secureConnectionDetails = "None";
                        if (ssl != null) {
                            if (!ssl) {
                                secureConnectionDetails = "None";
                            } else {
                                secureConnectionDetails = "SSL";
                            }
                        }
                        mailServer.setSecurityType(secureConnectionDetails);
                        String encodingType = bsonObject.getString("EncodingType");
                        if (!Utils.isEmpty(encodingType)) {
                            mailServer.setEncodingType(encodingType);
                        }

                        mailServer.setFromName("DView 8");
                    }
                    long endTime = System.currentTimeMillis();
                    // Elapsed time in whole seconds by integer division, so 2500 ms counts as 2.
                    long duration = (endTime - startTime) / 1000;
                    // Progress is reported as 100 per page read, so after page 3 of a 250-document
                    // source it reads 300 until the final SUCCESS update writes 250.
                    migrationStatisticsService.modifyMigrationSum(null, null, tableName, 100 * migrationCount, null, duration);

                    // id is only set from an existing configuration, so this branch goes the same
                    // way on every page.
                    if (Utils.isEmpty(id)) {
                        mailServerDBService.createMailServer(mailServer);
                    } else {
                        mailServerDBService.updateMailServer(mailServer);
                    }
                }
            } catch (Exception e) {
                // Any failure inside the migration marks the table Failure with the elapsed time,
                // the exception message and the progress reached, then returns false.
                log.error("migrate data fail --{}", e);
                errorMsg = e.getMessage();
                long endTime = System.currentTimeMillis();
                long duration = (endTime - startTime) / 1000;
                migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.Failure.getValue(), duration, errorMsg, tableName, sourceCount, 100 * migrationCount);
                return false;
            }
            long endTime = System.currentTimeMillis();
            long duration = (endTime - startTime) / 1000;
            // On success, both the source and migrated counts are set to the document count rather
            // than the page-based estimate.
            migrationStatisticsService.upsertMgrationStatistics(MigrationStatusEnum.SUCCESS.getValue(), duration, errorMsg, tableName, sourceCount, sourceCount);
            log.debug("end migrate mailserver --{},耗时 {} 秒", new Date(), duration);
        } catch (Exception e) {
            log.error("migrate data fail --{}", e);
            migrationStatisticsService.modifyMigrationSum(MigrationStatusEnum.Failure.getValue(), e.getMessage(), tableName, null, null, null);
            return false;
        }
        return true;
    }
}
