/*
 * Sends an email through the first mail server returned by MailServerDBService. Nothing is sent
 * when the address is empty or shorter than three characters, when no server is configured, or
 * when the first server has no port.
 */
package com.drarano.dview8.coreserver.utils;

import com.drarano.dview8.common.model.basic.MailServer;
import com.drarano.dview8.common.utils.MailUtils;
import com.drarano.dview8.common.utils.Utils;
import com.drarano.dview8.database.service.settings.MailServerDBService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EmailUtils {
    @Autowired
    private MailServerDBService mailServerDBService;

    public void sendEmail(String addressTo, String subject, String sendMsg) {
        if (Utils.isEmpty(addressTo) || addressTo.length() < 3) {
            return;
        }
        List<MailServer> mailServers = mailServerDBService.queryAll();
        if (!Utils.isEmpty(mailServers)) {

            MailServer mailServer = mailServers.get(0);
            if(mailServer.getPort()==null){
                return;
            }
            // A send failure is printed and swallowed, so the caller gets no sign that the mail
            // did not go out.
            try {
                MailUtils.sendEmail(mailServer, addressTo, subject, sendMsg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
