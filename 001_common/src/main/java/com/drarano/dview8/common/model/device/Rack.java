/*
 * Describes one rack in DView8_Rack: its height, type, the group and room it belongs to, its
 * position and orientation. The devices mounted in it are RackItem entries embedded in the same
 * document.
 */
package com.drarano.dview8.common.model.device;

import com.drarano.dview8.common.dto.device.RackPosition;

import java.util.Date;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

import org.springframework.data.annotation.Id;
import org.springframework.data.mongodb.core.mapping.Document;

@Data
@NoArgsConstructor
@AllArgsConstructor
@Document(collection = "DView8_Rack")
public class Rack {

    @Id
    private String id;

    private String name;

    private Integer index;

    private String description;

    private Integer height;

    private String type;

    private String groupId;

    private String roomId;

    private RackPosition position;

    private Integer orientation;

    private List<RackItem> items;

    private Date createTime;

    private Date updateTime;

}
