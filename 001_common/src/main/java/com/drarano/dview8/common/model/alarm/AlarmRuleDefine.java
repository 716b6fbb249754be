package com.drarano.dview8.common.model.alarm;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/** Rule definition of one monitor category: the items and parameters an alarm rule can use. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_AlarmRuleDefine")
public class AlarmRuleDefine {

    /**
     * Spring Data maps this field to the document's _id.
     */
    @Id
    private String id;

    private String categoryId;

    private Boolean isBuiltIn;

    /**
     * The items are embedded in this document and have no collection of their own.
     */
    private List<AlarmRuleItem> ruleItems;

}
