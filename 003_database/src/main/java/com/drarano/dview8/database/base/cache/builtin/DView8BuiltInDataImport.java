/*
 * Seeds a default organization, mail server and administrator user into an empty database, each
 * only when its own table has no rows. Rows are counted with a raw JDBC query on the injected data
 * source, and new rows are created through the organization, mail-server and user services. The
 * three checks are independent, so a partly seeded database gets only the rows it lacks. The
 * organization id is repeated as the mail server's orgId and as the user's privilege entry id,
 * which ties both to the seeded organization.
 */
package com.drarano.dview8.database.base.cache.builtin;

import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.model.basic.Organization;
import com.drarano.dview8.common.model.user.DataAuthorityTree;
import com.drarano.dview8.common.model.user.User;
import com.drarano.dview8.database.base.persistence.postgresdb.config.HikariCPDataSource;
import com.drarano.dview8.database.service.settings.MailServerDBService;
import com.drarano.dview8.database.service.settings.OrganizationDBService;
import com.drarano.dview8.database.service.user.UserInfoDBService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DView8BuiltInDataImport {

    @Autowired
    private OrganizationDBService organizationService;
    @Autowired
    private MailServerDBService mailServerService;
    @Autowired
    private UserInfoDBService userInfoService;
    @Autowired
    private HikariCPDataSource dataSource;

    /**
     * If a count fails, including when the table does not exist, countTableRows returns 0, so the
     * matching create call still runs.
     */
    public void startImportBuiltInData() {
        if (countTableRows("DView8_Organization") == 0) {
            Organization organization = new Organization();
            // The mail server's orgId and the privilege entry id below repeat this value; change
            // all three together.
            organization.setOrgId("728be557-1711-4f0c-98f5-2e23a1848fa3");
            organization.setCountry("");
            organization.setName("");
            organization.setTimeZone("");
            organization.setCustomizeLogo("");
            organization.setCreateTime(new Date());
            organization.setUpdateTime(new Date());
            organizationService.createOrganization(organization);
        }
        if (countTableRows("DView8_MailServer") == 0) {
            MailServer mailServer = new MailServer();
            mailServer.setMailServerId("a25efe46-afd0-434d-9519-0eab72419da6");
            mailServer.setServerName("smtp.163.com");
            mailServer.setAuthentication("SMTP");
            mailServer.setUserName("sender@mail.example");
            mailServer.setPassword("<MAIL_PASSWORD>");
            mailServer.setPort(25);
            mailServer.setFromEmail("sender@mail.example");
            mailServer.setFromName("D-View8");
            mailServer.setSecurityType("None");
            mailServer.setEncodingType("UTF-8");
            mailServer.setOrgId("728be557-1711-4f0c-98f5-2e23a1848fa3");
            mailServer.setCreateTime(new Date());
            mailServer.setUpdateTime(new Date());
            mailServerService.createMailServer(mailServer);
        }
        if (countTableRows("DView8_User") == 0) {
            User user = new User();
            user.setUserId("59171d56-e6b4-4789-90ff-a7a27fd48548");
            user.setUserName("admin");
            user.setPassWord("JErqyj3wptP8MuJTWtVfLL==");
            user.setEmail("admin@qq.com");
            user.setDescription("");
            user.setStatus(1);
            user.setCreateTime(new Date());
            user.setUpdateTime(new Date());
            user.setType(1);
            user.setAddress("");
            user.setPhone("");
            user.setNickname("Super Administrator");
            user.setLogo("");
            user.setIsReset(true);
            user.setLoginIp("172.18.192.201");
            user.setIsVerifyToken(true);
            user.setIsEmailActivate(true);

            // The administrator gets one privilege entry whose id is the seeded organization id,
            // with a role id and an empty child list.
            List<DataAuthorityTree> privilege = new ArrayList<>();
            DataAuthorityTree dataAuthorityTree = new DataAuthorityTree();
            dataAuthorityTree.setId("728be557-1711-4f0c-98f5-2e23a1848fa3");
            dataAuthorityTree.setRoleId("4c8396d1-439f-40a7-bf78-aabc1f207b4a");
            dataAuthorityTree.setChildren(new ArrayList<>());
            dataAuthorityTree.setName("");
            privilege.add(dataAuthorityTree);
            user.setPrivilege(privilege);

            // createUserInfos takes a list, so the single user is wrapped in one.
            List<User> users = new ArrayList<>();
            users.add(user);

            userInfoService.createUserInfos(users);
        }
    }


    private long countTableRows(String tableName) {
        try {
            // The table name is joined into the SQL text because JDBC placeholders cannot stand
            // for identifiers; the only callers pass fixed names.
            String sql = "SELECT COUNT(*) FROM " + tableName;
            // try-with-resources closes the result set, statement and connection in reverse order,
            // even when the query throws.
            try (Connection connection = dataSource.getConn();
                 Statement statement = connection.createStatement();
                 ResultSet resultSet = statement.executeQuery(sql)) {

                long count = 0;
                // COUNT(*) returns one row; the loop keeps its value and leaves 0 if no row comes
                // back.
                while (resultSet.next()) {
                    count = resultSet.getLong(1);
                }
                return count;
            }
        } catch (SQLException e) {
            // Any SQL error is reported as an empty table.
            return 0;
        }
    }


}
