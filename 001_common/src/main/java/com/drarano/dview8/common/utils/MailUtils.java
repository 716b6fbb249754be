/*
 * Sends SMTP mail by building a new JavaMailSenderImpl on each call from the settings in a
 * MailServer. Each public method either receives a MailServer or fills one from its arguments. It
 * then gets a sender from getJavaMailSender, builds a MimeMessage with the tagged subject, and
 * sends it. The Boolean-returning methods log a failure and return false, while sendEmail rethrows
 * it. getJavaMailSender writes its settings into the JVM-wide system properties, so keys set by
 * one call stay visible to later calls and to any other code in the process.
 */
package com.drarano.dview8.common.utils;

import com.drarano.dview8.common.model.basic.MailServer;

import java.io.File;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mail.javamail.JavaMailSender;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;

/**
 * @Description JavaMailSender。封装一个MailSender，简化接口
 */
public class MailUtils {

    private static final Logger log = LoggerFactory.getLogger(MailUtils.class);

    /**
     * Tag put before every subject with one space, so the subject "Alarm" goes out as the tag
     * followed by " Alarm".
     */
    private static final String dview8 = "[D-View 8]";

    /**
     * Returns true only when send completes; any exception from the sender, the helper or a null
     * argument is logged and turned into false.
     */
    public static boolean sendFileMail(MailServer mailServer, String to, String subject, String content, List<String> filePaths) {
        try {
            JavaMailSender sender = getJavaMailSender(mailServer);
            MimeMessage message = sender.createMimeMessage();
            // The true flag makes the message multipart, which addAttachment needs.
            MimeMessageHelper helper = new MimeMessageHelper(message, true);
            String from = mailServer.getFromEmail();
            helper.setFrom(from, mailServer.getFromName());
            helper.setTo(to);
            helper.setSubject(dview8 + " " + subject);
            helper.setText(content);
            // A null list throws here and ends in the catch below, so the method returns false.
            if (!filePaths.isEmpty()) {
                filePaths.forEach(filePath -> {
                    File file = new File(filePath);
                    if (file.exists() && file.isFile()) {
                        // Keeps the text after the last "/", so "/data/report/a.pdf" attaches as
                        // "a.pdf". A path with no "/" gives index -1 + 1 = 0, so the whole path is
                        // used.
                        String fileName = filePath.substring(filePath.lastIndexOf("/") + 1);
                        try {
                            helper.addAttachment(fileName, new FileSystemResource(file));
                        } catch (MessagingException e1) {
                            // The file is only skipped and logged; the mail is still sent without
                            // it, and the method can still return true.
                            log.warn("MailUtils add file attachment failed: {}", filePath);
                        }
                    }
                });
            }
            sender.send(message);
            return true;
        } catch (Exception e) {
            log.error("MailUtils send file email failed: {}", e.getMessage());
            return false;
        }
    }

    @Deprecated
    public static Boolean sendHtmlMail(String fromName, String from, Integer port, String host, String userName, String password, String to, String subject, String html) {
        try {
            MailServer mailServer = new MailServer();
            mailServer.setFromName(fromName);
            mailServer.setFromEmail(from);
            mailServer.setPort(port);
            mailServer.setSecurityType(null);
            mailServer.setServerName(host);
            mailServer.setUserName(userName);
            mailServer.setPassword(password);
            JavaMailSender sender = getJavaMailSender(mailServer);
            MimeMessage message = sender.createMimeMessage();
            MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
            helper.setFrom(mailServer.getFromEmail(), mailServer.getFromName());
            helper.setTo(to);
            helper.setSubject(dview8 + " " + subject);
            // The true flag sends the text as HTML, not as plain text.
            helper.setText(html, true);
            sender.send(message);
        } catch (Exception e) {
            log.error("MailUtils send html email failed: {}", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Like sendHtmlMail, but passes security type, authentication and encoding through. An empty
     * encoding is replaced with UTF-8 when the sender is built.
     */
    public static Boolean sendHtmlMailV2(String fromName, String from, Integer port, String host, String userName, String password, String to, String subject, String content, String encodingType, String securityType, String authentication) {
        try {
            MailServer mailServer = new MailServer();
            mailServer.setFromName(fromName);
            mailServer.setFromEmail(from);
            mailServer.setPort(port);
            mailServer.setSecurityType(securityType);
            mailServer.setServerName(host);
            mailServer.setUserName(userName);
            mailServer.setPassword(password);
            mailServer.setAuthentication(authentication);
            mailServer.setEncodingType(encodingType);
            JavaMailSender sender = getJavaMailSender(mailServer);
            MimeMessage message = sender.createMimeMessage();
            MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
            helper.setFrom(mailServer.getFromEmail(), mailServer.getFromName());
            helper.setTo(to);
            helper.setSubject(dview8 + " " + subject);
            helper.setText(content, true);
            sender.send(message);
        } catch (Exception e) {
            log.error("MailUtils send html email v2 failed: {}", e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * Signals failure only by throwing, unlike the Boolean methods.
     */
    public static void sendEmail(MailServer mailServer, String to, String subject, String content) throws Exception {
        try {
            JavaMailSender sender = getJavaMailSender(mailServer);
            MimeMessage message = sender.createMimeMessage();
            MimeMessageHelper helper = new MimeMessageHelper(message, "UTF-8");
            helper.setFrom(mailServer.getFromEmail(), mailServer.getFromName());
            helper.setTo(to);
            helper.setSubject(dview8 + " " + subject);
            // The false flag sends the body as plain text.
            helper.setText(content, false);
            sender.send(message);
        } catch (Exception e) {
            // Only the message is carried over, so callers see a plain Exception and not the
            // original type or cause.
            throw new Exception(e.getMessage());
        }
    }

    private static JavaMailSender getJavaMailSender(MailServer mailServer) {
        // The default is written back into the caller's MailServer, so the object keeps UTF-8
        // after this call.
        if (Utils.isEmpty(mailServer.getEncodingType())) {
            mailServer.setEncodingType("UTF-8");
        }
        JavaMailSenderImpl sender = new JavaMailSenderImpl();
        sender.setHost(mailServer.getServerName());
        sender.setDefaultEncoding(mailServer.getEncodingType());
        // This is the live system Properties object, not a copy, so every put below changes
        // JVM-wide state and survives into the next call.
        Properties pro = System.getProperties();
        // Credentials and STARTTLS are applied only when authentication equals SMTP, ignoring
        // case; any other value, or an empty one, turns authentication off.
        if (Utils.isEmpty(mailServer.getAuthentication()) || !mailServer.getAuthentication().equalsIgnoreCase("SMTP")) {
            pro.put("mail.smtp.auth", "false");
        } else {
            pro.put("mail.smtp.starttls.enable", "true");
            pro.put("mail.smtp.auth", "true");
            sender.setUsername(mailServer.getUserName());
            sender.setPassword(mailServer.getPassword());
        }
        // SSL is chosen only for a security type equal to SSL, ignoring case; anything else,
        // including empty, takes this branch.
        if (Utils.isEmpty(mailServer.getSecurityType()) || !mailServer.getSecurityType().equalsIgnoreCase("SSL")) {
            // A null or 0 port falls back to 25. In the SSL branch the port is set on the
            // sender only when it is given.
            Integer port = mailServer.getPort();
            sender.setPort(port != null && port != 0 ? port : 25);
            pro.put("smtp.starttls.enable", "false");
            // Removes the socket factory keys because the properties are shared, and an earlier
            // SSL call may have left them in place.
            pro.remove("mail.smtp.socketFactory.class");
            pro.remove("mail.smtp.socketFactory.port");
        } else {
            Integer port = mailServer.getPort();
            if (port != null && port != 0) {
                sender.setPort(port);
            }
            pro.put("smtp.starttls.enable", "true");
            // Uses the raw port from MailServer, not the value given to the sender, so a missing
            // port is not replaced with 25 here.
            pro.put("mail.smtp.socketFactory.port", mailServer.getPort());
            pro.put("mail.smtp.socketFactory.class", "javax.net.ssl.SSLSocketFactory");
            pro.put("mail.smtp.socketFactory.fallback", "false");
        }
        // These keys are set on every call, whichever branch ran.
        pro.put("smtp.starttls.required", "true");
        pro.put("smtp.connectiontimeout", "30000");
        pro.put("smtp.timeout", "20000");
        pro.put("smtp.writetimeout", "10000");
        sender.setJavaMailProperties(pro);
        return sender;
    }
}
