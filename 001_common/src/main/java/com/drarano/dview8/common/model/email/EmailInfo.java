/*
 * Each template is one document of DView8_Email, holding a subject, tips and copywriting text
 * besides its id and name.
 */
package com.drarano.dview8.common.model.email;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/** Mail template, looked up by name. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Email")
public class EmailInfo {

    @Id
    private String id;

    private String name;

    private String subject;

    private String tips;

    private String copywriting;

}
