/*
 * Groups a device source, lists of template ids and levels, a type, a time-span string and start
 * and end times, all held as strings, into one serializable input object.
 */
package com.drarano.dview8.webapi.dto.input.deviceDetail;

import java.io.Serializable;
import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import org.springframework.data.annotation.Transient;

/**
 * The generated all-args constructor takes the fields in declaration order, so reordering them
 * changes its signature.
 */
@Data
@EqualsAndHashCode(callSuper = false)
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class EventInDto implements Serializable {

    /**
     * A fixed serialVersionUID lets serialized instances load again as long as the fields stay
     * compatible.
     */
    @Transient
    private static final long serialVersionUID = -4410455927128919008L;
    /**
     * 设备source
     */
    private String source;

    /**
     * 模板ID
     */
    private List<String> templateIds;

    /**
     * 紧急程度
     */
    private List<String> levels;

    /**
     * 状态
     */
    private String type;

    /**
     * 时间段
     */
    private String timeNum;

    /**
     * 开始时间
     */
    private String startTime;

    /**
     * 结束时间
     */
    private String endTime;

}
