/*
 * Converts a whole schedule between model and DTO. The nested periodic plan is handed to
 * PeriodicPlanDtoAssembler, and the remaining scalar fields are copied directly. On the DTO side,
 * dates travel both as Date objects and as epoch-millisecond timestamps. toDto fills both from
 * each non-null model date, while toModel rebuilds the effective and expiration dates from the
 * timestamps alone. Unlike the plan and time-period assemblers, this class returns null for null
 * input.
 */
package com.drarano.dview8.common.assembler.schedule;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.schedule.ScheduleDto;
import com.drarano.dview8.common.model.schedule.Schedule;
import com.drarano.dview8.common.utils.Utils;

import java.util.Date;

/**
 * @function Generate a ScheduleDto from Schedule
 */
public class ScheduleDtoAssembler extends DViewDtoAssembler<ScheduleDto, Schedule> {
    @Override
    public ScheduleDto toDto(Schedule model) {
        if (model == null) {
            return null;
        }
        ScheduleDto dto = new ScheduleDto();
        // Each Date and its timestamp are set together, and only when the model date exists, so a
        // missing date leaves the DTO timestamp at its default.
        if(model.getCreateTime() != null) {
            dto.setCreateTime(model.getCreateTime());
            dto.setCreateTimestamp(model.getCreateTime().getTime());
        }
        PeriodicPlanDtoAssembler periodicPlanDtoAssembler = new PeriodicPlanDtoAssembler();
        dto.setDescription(model.getDescription());
        dto.setId(model.getId());
        dto.setIsSinglePlan(model.getIsSinglePlan());
        dto.setName(model.getName());
        // PeriodicPlanDtoAssembler returns an empty DTO for a null plan, so the DTO never gets
        // null here.
        dto.setPeriodicPlan(periodicPlanDtoAssembler.toDto(model.getPeriodicPlan()));
        dto.setIsOpen(model.getIsOpen());
        dto.setUserId(model.getUserId());
        dto.setShard(model.getShard());
        // The time zone is copied only when Utils.isEmpty reports a value, so an empty one leaves
        // the DTO field as constructed.
        if (!Utils.isEmpty(model.getTimeZone())) {
            dto.setTimeZone(model.getTimeZone());
        }
        if (model.getUpdateTime() != null) {
            dto.setUpdateTime(model.getUpdateTime());
            dto.setUpdateTimestamp(model.getUpdateTime().getTime());
        }
        if (model.getExpirationTime() != null) {
            dto.setExpirationTime(model.getExpirationTime());
            dto.setExpirationTimestamp(model.getExpirationTime().getTime());
        }
        if (model.getEffectiveTime() != null) {
            dto.setEffectiveTime(model.getEffectiveTime());
            dto.setEffectiveTimestamp(model.getEffectiveTime().getTime());
        }
        return dto;
    }

    @Override
    public Schedule toModel(ScheduleDto dto) {
        if (dto == null) {
            return null;
        }
        Schedule model = new Schedule();
        PeriodicPlanDtoAssembler periodicPlanDtoAssembler = new PeriodicPlanDtoAssembler();
        model.setDescription(dto.getDescription());
        model.setId(dto.getId());
        model.setIsSinglePlan(dto.getIsSinglePlan());
        model.setName(dto.getName());
        model.setPeriodicPlan(periodicPlanDtoAssembler.toModel(dto.getPeriodicPlan()));
        model.setUpdateTime(dto.getUpdateTime());
        model.setIsOpen(dto.getIsOpen());
        model.setUserId(dto.getUserId());
        model.setShard(dto.getShard());
        if (!Utils.isEmpty(dto.getTimeZone())) {
            model.setTimeZone(dto.getTimeZone());
        }
        // Only a positive timestamp counts as set; zero or a negative value leaves both the
        // effective time and the time zone interval unset. The Date is built from the timestamp,
        // not copied from dto.getEffectiveTime().
        if (dto.getEffectiveTimestamp() > 0) {
            model.setEffectiveTime(new Date(dto.getEffectiveTimestamp()));
            // (time of effectiveTimestamp - time of effectiveTime) = time zone interval
            long effectiveTime = dto.getEffectiveTime().getTime();
            // For example, a timestamp of 7,200,000 with an effective time whose getTime() is
            // 3,600,000 gives an interval of 3,600,000 ms, which is one hour. The int cast holds
            // differences up to about 24.8 days either way.
            long timeZoneInterval = dto.getEffectiveTimestamp() - effectiveTime;
            model.setTimeZoneInterval((int) timeZoneInterval);
        }
        // The expiration date follows the same positive-timestamp rule, with no interval derived.
        if (dto.getExpirationTimestamp() > 0) {
            model.setExpirationTime(new Date(dto.getExpirationTimestamp()));
        }
        return model;
    }
}
