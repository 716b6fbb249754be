package com.drarano.dview8.common.dto.monitor;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import java.util.List;

/**
 * Describes a service instance by id, name, address, port, status and location, along with a type
 * and a list of ids.
 */
@Data
@AllArgsConstructor
@NoArgsConstructor
public class ServiceInfoDto {

    private String id;
    private String name;
    private String ip;
    private Integer port;
    private String status;
    private String location;
    /** probe / coreServer */
    private String type;

    private List<String> ids;
}
