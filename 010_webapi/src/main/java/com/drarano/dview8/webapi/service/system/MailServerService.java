package com.drarano.dview8.webapi.service.system;

import com.drarano.dview8.common.dto.basic.MailServerDTO;
import com.drarano.dview8.common.model.basic.MailServer;

import java.util.List;

/**
 * Methods declared as returning Void can only return null, so their failures show only as
 * exceptions.
 */
public interface MailServerService {

    /**
     * 添加邮件服务
     * @param mailServer MailServer
     * @return MailServer
     */
    MailServer addMailServer(MailServer mailServer) throws Exception;

    /**
     * 修改邮件服务
     * @param mailServer MailServer
     * @return MailServer
     */
    MailServer updateMailServer(MailServer mailServer) throws Exception;

    /**
     * 删除邮件服务
     * @param id String
     * @return Void
     */
    Void removeMailServer(String id);

    /**
     * 查看邮件服务
     * @param id String
     * @return MailServerDTO
     */
    MailServerDTO showMailServer(String id);

    /**
     * 查询所有的邮件服务器
     * @return List<MailServer>
     */
    List<MailServer> listMailServers();

    /**
     * Takes no id; which server it returns is decided inside the implementation.
     */
    MailServer getMailServer();

    /**
     * 测试邮件服务
     * @param id String
     * @return Void
     */
    Void testMailServer(String id);

    /**
     * Bulk form of removeMailServer.
     */
    Void removeMailServers(List<String> idList);
}
