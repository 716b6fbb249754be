/*
 * Stores an issued verification code in DView8_Verification_Code with the address it was sent to,
 * its type, its expiry time and a used flag.
 */
package com.drarano.dview8.common.model.user;

import java.io.Serializable;
import java.util.Date;

import org.springframework.data.annotation.Id;
import org.springframework.data.annotation.Transient;
import org.springframework.data.mongodb.core.mapping.Document;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * 验证码
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Verification_Code")
public class VerificationCode implements Serializable {

    @Transient
    private static final long serialVersionUID = 1L;

    @Id
    private String id;
    private String code;

    /**
     * 接收验证码的邮箱
     */
    private String receive;
    private Integer type;
    /**
     * This is stored as given. Nothing in this class compares it with the current time, so expiry
     * is checked only by whichever code reads the document.
     */
    private Date expirationTime;

    /**
     * 是否已使用
     */
    private Boolean isUse;
}
