package com.drarano.dview8.common.model.credit;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/** Account credential (CLI / WMI) used to log in to devices. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_AccountCredit")
public class AccountCredit {

    @Id
    private String id;

    private String name;

    /**
     * type is a free string. Nothing in this class limits it to CLI or WMI.
     */
    private String type;

    private String userName;

    private String password;

    private String domain;

    private Integer port;

    private String loginPrompt;

    private String passwordPrompt;

    /**
     * The prompts are embedded as a list and may be null in documents that lack them.
     */
    private List<String> commandPrompts;

    private Integer timeout;

    private String description;

    /**
     * Whether the credential is shared by all users (stored with userId "PublicID").
     */
    private Boolean shard;

    private String userId;

    private Date updateTime;

}
