/*
 * A document of DView8_EventHistory that holds nothing but its _id; Lombok still generates
 * accessors and both constructors.
 */
package com.drarano.dview8.common.model.event;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_EventHistory")
public class EventHistory {

    @Id
    private String id;

}
