/*
 * Stores a named group of racks in DView8_RackGroup, with a MatrixSize for the group's layout;
 * Rack carries a groupId field.
 */
package com.drarano.dview8.common.model.device;

import java.util.Date;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_RackGroup")
public class RackGroup {

    @Id
    private String id;

    private String name;

    private String description;

    private MatrixSize matrixSize;

    private Date createTime;

    private Date updateTime;

}
