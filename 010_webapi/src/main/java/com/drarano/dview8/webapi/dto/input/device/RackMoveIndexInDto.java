/*
 * Input that pairs a rack ID with a position index; neither field is checked, so either may be
 * null.
 */
package com.drarano.dview8.webapi.dto.input.device;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class RackMoveIndexInDto {


    /*
    机柜ID
     */
    private String rackId;

    /*
    位置索引
     */
    private Integer index;


}
