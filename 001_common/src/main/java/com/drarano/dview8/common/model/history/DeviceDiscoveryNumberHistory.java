/*
 * A document of DView8_DeviceDiscoveryNumberHistory holding only its own id and a network id.
 */
package com.drarano.dview8.common.model.history;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_DeviceDiscoveryNumberHistory")
public class DeviceDiscoveryNumberHistory {

    @Id
    private String id;

    private String networkId;

}
