package com.drarano.dview8.webapi.dto.input.alarm;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * Every field is optional at this level, so a missing deviceIds list reads as null, not as an
 * empty list.
 */
@AllArgsConstructor
@NoArgsConstructor
@Data
public class AlarmRuleDevicesInDto {

    //region Declarations
    /**
     * ID of an alarm rule
     */
    private  String alarmRuleId;
    /**
     * device range type
     */
    private  String type;
    /**
     * Device ID
     */
    private List<String> deviceIds;
    /**
     * userTag Id of the alarm rule.
     */
    private String categoryId;
    /**
     * userTag name of the alarm rule
     */
    private String categoryName;
    //End region

}
