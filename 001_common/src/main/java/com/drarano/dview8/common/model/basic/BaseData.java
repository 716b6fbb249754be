package com.drarano.dview8.common.model.basic;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/** Key/value entry of common system data. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "Base_CommonData")
public class BaseData {

    /**
     * Spring Data maps this field to the document's _id.
     */
    @Id
    private String id;

    private String key;

    /**
     * Typed as Object, so readers must check the actual type before they cast.
     */
    private String value;

    /**
     * Extra data of the entry, e.g. the time it was written.
     */
    private Object param;

}
