package com.drarano.dview8.common.model.discovery;

import com.drarano.dview8.common.model.basic.MailAddress;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Alarm notice
 *
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class DiscoveryNotification implements Serializable {

    /**
     * Changing this breaks reading of earlier serialized forms.
     */
    private static final long serialVersionUID = 1L;
    protected List<MailAddress> mailAddress;//list of recipients
    protected String subject; //notice subject
    protected String context; //notice context
    /**
     * Flags are strings, not booleans, so callers must agree on the text used.
     */
    protected String attachFiles;//whether attach iog file
    protected String isBasedSMS; //whether send notice use sms

}
