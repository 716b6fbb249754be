/*
 * Mail address document in DView8_MailAddress, keyed by mailId as its _id, holding the address
 * text and create and update Dates.
 */
package com.drarano.dview8.common.model.basic;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_MailAddress")
public class MailAddress {

    @Id
    private String mailId;

    private String address;

    private Date createTime;

    private Date updateTime;

}
