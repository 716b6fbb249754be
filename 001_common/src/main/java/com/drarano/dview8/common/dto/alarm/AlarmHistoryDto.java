/*
 * Carries one archived alarm: its level, category, message, duration and events, who archived it
 * and how it was confirmed, the archive, create and update times, and the device, network and site
 * it belonged to. The nested Comparators order history lists. Lombok supplies the accessors, an
 * equals and hashCode that also call the superclass's, and a constructor that takes all the fields
 * in declaration order.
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
public class AlarmHistoryDto extends DViewDto {

    private static final long serialVersionUID = 1L;

    private String id;
    private String deviceId;
    private String templateId;
    private String level;
    private Integer levelOrder;
    private String categoryId;
    private String categoryName;
    private String message;
    private Long duration;
    private List<EventDto> events;
    private String archiveMessage;
    private String handlerId;
    private String archiveUserName;
    /** 确认方式 */
    private Integer confirmWay;

    private Date createTime;
    private Long createTimestamp;
    private Date updateTime;
    private Long updateTimestamp;
    /**
     * The archive time uses the same Date plus Long timestamp pairing as the create and update
     * times, but the comparators below read only updateTimestamp.
     */
    private Date archiveTime;
    private Long archiveTimestamp;
    private String sourceAlarmId;
    private String deviceName;
    private String deviceIp;
    private String macAddr;
    private String deviceCategory;
    private String networkId;
    private String networkName;
    private String siteName;

    /**
     * Ascending orders for the alarm history list; callers reverse the list for DESC. Null values
     * sort first.
     */
    public static class Comparators {

        public static final Comparator<AlarmHistoryDto> sortByLevel =
            Comparator.comparing(AlarmHistoryDto::getLevelOrder, Comparator.nullsFirst(Comparator.naturalOrder()));

        public static final Comparator<AlarmHistoryDto> sortByDuration =
            Comparator.comparing(AlarmHistoryDto::getDuration, Comparator.nullsFirst(Comparator.naturalOrder()));

        public static final Comparator<AlarmHistoryDto> sortByMessage =
            Comparator.comparing(AlarmHistoryDto::getMessage, Comparator.nullsFirst(Comparator.naturalOrder()));

        /**
         * confirmWay is an Integer, so the order is numeric: codes 2, null, 1 sort as null, 1, 2.
         */
        public static final Comparator<AlarmHistoryDto> sortByConfirmWay =
            Comparator.comparing(AlarmHistoryDto::getConfirmWay, Comparator.nullsFirst(Comparator.naturalOrder()));

        /**
         * Case-sensitive String order, as for message; null archive messages come first in
         * ascending order and last after the caller reverses the list.
         */
        public static final Comparator<AlarmHistoryDto> sortByArchiveMessage =
            Comparator.comparing(AlarmHistoryDto::getArchiveMessage, Comparator.nullsFirst(Comparator.naturalOrder()));

        /**
         * Orders by last update alone. Records with equal timestamps keep their input order under
         * a stable sort such as List.sort, and that order flips when the list is reversed.
         */
        public static final Comparator<AlarmHistoryDto> sortByUpdateTimestamp =
            Comparator.comparing(AlarmHistoryDto::getUpdateTimestamp, Comparator.nullsFirst(Comparator.naturalOrder()));
    }
}
