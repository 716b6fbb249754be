package com.drarano.dview8.common.model.credit;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/**
 * Device credential: SNMP (v1/v2c communities, v3 user and algorithms) or CLI (protocol, user,
 * prompts).
 */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Credit")
public class Credit {

    @Id
    private String creditId;

    private String authenticationType;

    private String name;

    private String description;

    private Integer port;

    private Integer timeout;

    /**
     * writeCommunity and readCommunity serve SNMP v1/v2c. v3 uses userName with the auth and
     * privacy fields.
     */
    private String writeCommunity;

    private String readCommunity;

    private String userName;

    private String password;

    private String protocol;

    private String mode;

    private String context;

    private String authAlgorithm;

    private String authPassword;

    private String privacyAlgorithm;

    private String privacyPassword;

    private Date createTime;

    private Date updateTime;

    /**
     * nonRepeaters and maxRepeaters are Integers, so they stay null unless set.
     */
    private Integer nonRepeaters;

    private Integer maxRepeaters;

    private String deviceId;

    private Integer retry;

    private Boolean shard;

    private String userId;

    private String loginPrompt;

    private String passwordPrompt;

    private List<String> commandPrompts;

    /**
     * Set for a credential test (SNMP ping), so a fresh USM is used instead of the shared one.
     */
    private boolean isTest;

    /**
     * These accessors are written by hand. By JavaBeans naming, isIsTest and setIsTest expose a
     * property named "isTest", like the field.
     */
    public boolean isIsTest() {
        return isTest;
    }

    public void setIsTest(boolean isTest) {
        this.isTest = isTest;
    }
}
