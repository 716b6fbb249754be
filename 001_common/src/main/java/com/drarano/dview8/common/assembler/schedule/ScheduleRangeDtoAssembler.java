/*
 * Converts a schedule range between model and DTO; a range has one time period, a list of valid
 * weeks, a time zone, and effective and expiration dates. The DTO side carries dates only as
 * epoch-millisecond timestamps: toDto writes them from non-null model dates, and toModel turns
 * positive ones back into Dates. toDto also builds a readable scheduleDetail sentence from the
 * model through generateScheduleDetail. The single time period goes through
 * StartEndTimeDtoAssembler in both directions.
 */
package com.drarano.dview8.common.assembler.schedule;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.schedule.ScheduleRangeDto;
import com.drarano.dview8.common.model.schedule.ScheduleRange;
import com.drarano.dview8.common.model.schedule.StartEndTime;
import com.drarano.dview8.common.utils.Utils;
import com.google.common.base.Joiner;

import java.util.Date;
import java.util.List;

/**
 * @function Generate a ScheduleRangeDto from ScheduleRange
 */
public class ScheduleRangeDtoAssembler extends DViewDtoAssembler<ScheduleRangeDto, ScheduleRange> {
    @Override
    public ScheduleRangeDto toDto(ScheduleRange model) {
        if (model == null) {
            return null;
        }
        ScheduleRangeDto dto = new ScheduleRangeDto();
        // Only timestamps are written to this DTO, each one only when its model date is non-null;
        // otherwise it stays at the DTO default.
        if(model.getCreateTime() != null) {
            dto.setCreateTimestamp(model.getCreateTime().getTime());
        }
        dto.setDescription(model.getDescription());
        dto.setId(model.getId());
        dto.setName(model.getName());
        dto.setDescription(model.getDescription());
        dto.setValidWeeks(model.getValidWeeks());
        if (!Utils.isEmpty(model.getTimeZone())) {
            dto.setTimeZone(model.getTimeZone());
        }
        if (model.getUpdateTime() != null) {
            dto.setUpdateTimestamp(model.getUpdateTime().getTime());
        }
        if (model.getEffectiveTime() != null) {
            dto.setEffectiveTimestamp(model.getEffectiveTime().getTime());
        }
        if (model.getExpirationTime() != null) {
            dto.setExpirationTimestamp(model.getExpirationTime().getTime());
        }
        dto.setValidWeeks(model.getValidWeeks());
        StartEndTimeDtoAssembler assembler = new StartEndTimeDtoAssembler();
        dto.setTimePeriod(assembler.toDto(model.getTimePeriod()));
        // The detail text is built from the model, not the DTO, so it shows the model's time zone
        // even when the isEmpty check above skipped copying it.
        dto.setScheduleDetail(generateScheduleDetail(model));
        return dto;
    }

    /**
     * Builds a sentence from the start and end of the time period, the valid weeks joined with
     * commas, and the time zone. For example, start 08:00, end 18:00, weeks [MON, TUE] and zone
     * UTC give "The schedule happens between 08:00 and 18:00 at MON,TUE UTC". String concatenation
     * prints a null time zone as null, while Guava's Joiner throws NullPointerException on a null
     * week entry.
     */
    private String generateScheduleDetail(ScheduleRange schedule) {
        String timeZone =schedule.getTimeZone();
        List<String> validWeeks = schedule.getValidWeeks();
        StartEndTime startEndTime = schedule.getTimePeriod();
        return "The schedule happens between " + startEndTime.getStartTime() + " and " +
                startEndTime.getEndTime() + " at " + Joiner.on(",").join(validWeeks) + " " + timeZone;
    }

    @Override
    public ScheduleRange toModel(ScheduleRangeDto dto) {
        if (dto == null) {
            return null;
        }
        ScheduleRange model = new ScheduleRange();
        model.setDescription(dto.getDescription());
        model.setId(dto.getId());
        model.setName(dto.getName());
        StartEndTimeDtoAssembler assembler = new StartEndTimeDtoAssembler();
        // StartEndTimeDtoAssembler returns an empty model for a null DTO period, so the model
        // always gets a period object.
        model.setTimePeriod(assembler.toModel(dto.getTimePeriod()));
        model.setValidWeeks(dto.getValidWeeks());
        model.setUserId(dto.getUserId());
        model.setShard(dto.getShard());
        if (!Utils.isEmpty(dto.getTimeZone())) {
            model.setTimeZone(dto.getTimeZone());
        }
        // A positive timestamp sets the effective time and derives the time zone interval exactly
        // as ScheduleDtoAssembler does: the timestamp minus the DTO's effective Date in
        // milliseconds, narrowed to int.
        if (dto.getEffectiveTimestamp() > 0) {
            model.setEffectiveTime(new Date(dto.getEffectiveTimestamp()));
            long timeZoneInterval = dto.getEffectiveTimestamp() - dto.getEffectiveTime().getTime();
            model.setTimeZoneInterval((int) timeZoneInterval);
        }
        if (dto.getExpirationTimestamp() > 0) {
            model.setExpirationTime(new Date(dto.getExpirationTimestamp()));
        }
        // Create and update timestamps follow the same rule, so only values above zero become
        // Dates.
        if (dto.getCreateTimestamp() > 0) {
            model.setCreateTime(new Date(dto.getCreateTimestamp()));
        }
        if (dto.getUpdateTimestamp() > 0) {
            model.setUpdateTime(new Date(dto.getUpdateTimestamp()));
        }
        return model;
    }
}
