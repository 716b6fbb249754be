/*
 * Carries one alarm for a device, and possibly one of its interfaces, with its severity, category,
 * timing and grouped events, plus the device, network and site details shown beside it. The nested
 * Comparators order alarm lists. Lombok generates the accessors, an equals and hashCode that also
 * call the superclass's, and a constructor that takes every instance field in declaration order,
 * so adding or moving a field changes that constructor's parameter list.
 */
package com.drarano.dview8.common.dto.alarm;

import com.drarano.dview8.common.core.base.DViewDto;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;

import java.util.Comparator;
import java.util.Date;
import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@EqualsAndHashCode(callSuper = true)
public class AlarmDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String deviceId;
    private Integer ifIndex;
    private String templateId;
    private String level;
    /**
     * Numeric rank behind level; sorting by level reads only this field, so a record that has a
     * level string but no levelOrder sorts as null.
     */
    private Integer levelOrder;
    private String categoryId;
    private String categoryName;
    private String message;
    private String name;
    private String type;
    /**
     * Each time is held twice, as a Date and as a Long timestamp, and nothing here keeps the two
     * in step; whoever sets one must set the other.
     */
    private Date createTime;
    private Long createTimestamp;
    private Date updateTime;
    private Long updateTimestamp;
    /** 告警持续时间(毫秒) */
    private Long duration;

    private List<EventDto> events;
    private String deviceName;
    private String deviceIp;
    private String macAddr;
    private String deviceCategory;
    private String networkId;
    private String networkName;
    private String siteName;
    private Boolean supportPoE;
    private Boolean isHistoryAlarm;
    private String archiveMessage;
    private String userNotificationId;
    private Boolean read;
    private Boolean isEnableWebSound;
    private Boolean isEnableAppSound;
    private Integer criticalContinuousCnt;
    private Integer warningContinuousCnt;
    private Integer infoContinuousCnt;
    private Integer normalContinuousCnt;

    /**
     * Ascending orders for the alarm list; callers reverse the list for DESC. Null values sort first.
     */
    public static class Comparators {

        /**
         * With nullsFirst, levelOrder values 3, null, 1 sort as null, 1, 3; once the caller
         * reverses the list for DESC, the nulls come last.
         */
        public static final Comparator<AlarmDto> sortByLevel =
            Comparator.comparing(AlarmDto::getLevelOrder, Comparator.nullsFirst(Comparator.naturalOrder()));

        public static final Comparator<AlarmDto> sortByDuration =
            Comparator.comparing(AlarmDto::getDuration, Comparator.nullsFirst(Comparator.naturalOrder()));

        /**
         * Natural String order compares UTF-16 code units, so it is case-sensitive: "Zone" sorts
         * before "alarm".
         */
        public static final Comparator<AlarmDto> sortByMessage =
            Comparator.comparing(AlarmDto::getMessage, Comparator.nullsFirst(Comparator.naturalOrder()));

        public static final Comparator<AlarmDto> sortByUpdateTimestamp =
            Comparator.comparing(AlarmDto::getUpdateTimestamp, Comparator.nullsFirst(Comparator.naturalOrder()));
    }
}
