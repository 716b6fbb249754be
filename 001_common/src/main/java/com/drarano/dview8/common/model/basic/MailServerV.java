/*
 * Holds one mail server's connection and credential settings as a MongoDB document in the
 * DView8_MailServerV collection, with Lombok generating accessors and both constructors. The
 * static check method validates a record before it is used, throwing DViewException with the
 * PARAM_IS_BLANK message when a required value is absent. receiverEmail, fileName, orgId and the
 * two timestamps are never checked.
 */
package com.drarano.dview8.common.model.basic;

import com.drarano.dview8.common.core.base.ResultCode;
import com.drarano.dview8.common.core.exception.DViewException;

import java.io.Serializable;
import java.util.Date;
import java.util.Optional;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * 邮件服务器信息
 */
@Data
@Deprecated
@AllArgsConstructor
@NoArgsConstructor
@Document("DView8_MailServerV")
public class MailServerV implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    /**
     * 邮件ID
     */
    @Id
    private String mailServerId;

    /**
     * 服务器名称
     */
    private String serverName;

    /**
     * 服务器端口号
     */
    private Integer port;

    /**
     * 发信人邮箱
     */
    private String fromEmail;

    /**
     * 接收者邮箱
     */
    private String receiverEmail;

    /**
     * 超时时间
     */
    private Integer timeOut;

    /**
     * 验证名称
     */
    private String authenticationName;

    /**
     * 验证密码
     */
    private String password;

    /**
     * 安全连接详情
     */
    private String secureConnectionDetails;

    /**
     * 证书文件名
     */
    private String fileName;

    /**
     * SSL证书
     */
    private String sslCertificate;

    /**
     * 密钥密码
     */
    private String keyPassword;

    /**
     * 创建时间
     */
    private Date createTime;

    /**
     * 更新时间
     */
    private Date updateTime;

    /**
     * 所属组织机构ID
     */
    private String orgId;

    /**
     * 参数的校验
     *
     * @param mailServer 参数实体类
     * @throws DViewException 异常类
     */
    public static void check(MailServerV mailServer) throws DViewException {
        // A null entity is rejected first, so the getter calls below never run on null.
        Optional.ofNullable(mailServer).orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        // isEmpty only tests for zero length, so a blank string such as " " passes. Checks run in
        // order and the first failure throws, so every missing field gives the same message: an
        // empty password with a null port fails at the password line.
        Optional.ofNullable(mailServer.getAuthenticationName()).filter(val -> !val.isEmpty()).orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        Optional.ofNullable(mailServer.getFromEmail()).filter(val -> !val.isEmpty()).orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        Optional.ofNullable(mailServer.getKeyPassword()).filter(val -> !val.isEmpty()).orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        Optional.ofNullable(mailServer.getPassword()).filter(val -> !val.isEmpty()).orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        // Port is an Integer, so only null is rejected; 0 or a negative value passes.
        Optional.ofNullable(mailServer.getPort()).filter(val -> val != null).orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        Optional.ofNullable(mailServer.getSecureConnectionDetails()).filter(val -> !val.isEmpty()).orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        Optional.ofNullable(mailServer.getServerName()).filter(val -> !val.isEmpty()).orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        Optional.ofNullable(mailServer.getSslCertificate()).filter(val -> !val.isEmpty()).orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
        // Like port, only a null timeout fails; any number, including 0, is accepted.
        Optional.ofNullable(mailServer.getTimeOut()).filter(val -> val != null).orElseThrow(() -> new DViewException(ResultCode.PARAM_IS_BLANK.message()));
    }

}
