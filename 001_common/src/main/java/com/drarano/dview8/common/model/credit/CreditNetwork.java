/*
 * Each link is one document of DView8_CreditNetwork holding a credential id, a network id and a
 * numeric type.
 */
package com.drarano.dview8.common.model.credit;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

/** Links a credential to a network. */
@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_CreditNetwork")
public class CreditNetwork {

    @Id
    private String id;

    private String creditId;

    private String networkId;

    private Integer type;

}
