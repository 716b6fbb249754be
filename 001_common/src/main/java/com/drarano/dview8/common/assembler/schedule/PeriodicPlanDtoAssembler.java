/*
 * Converts a periodic schedule plan between its model and DTO forms in both directions. The
 * recurrence fields (monthly date or week choice, month and day lists, interval, range flag,
 * specific dates, type and valid weeks) are copied one to one. Time periods are the only nested
 * part: each one goes through StartEndTimeDtoAssembler, and the resulting list is sorted by start
 * time. Both directions return a fresh empty object rather than null for null input, so
 * ScheduleDtoAssembler receives a plan object even when the schedule has none.
 */
package com.drarano.dview8.common.assembler.schedule;

import com.drarano.dview8.common.core.base.DViewDtoAssembler;
import com.drarano.dview8.common.dto.schedule.PeriodicPlanDto;
import com.drarano.dview8.common.dto.schedule.StartEndTimeDto;
import com.drarano.dview8.common.model.schedule.PeriodicPlan;
import com.drarano.dview8.common.model.schedule.StartEndTime;
import com.drarano.dview8.common.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * @function Generate a PeriodicPlanDto from PeriodicPlan
 *
 */
public class PeriodicPlanDtoAssembler  extends
        DViewDtoAssembler<PeriodicPlanDto, PeriodicPlan> {
    @Override
    public PeriodicPlanDto toDto(PeriodicPlan model) {
        // The target is created before the null check, so a null model yields an empty DTO instead
        // of null.
        PeriodicPlanDto dto = new PeriodicPlanDto();
        if (model == null) {
            return dto;
        }
        StartEndTimeDtoAssembler assembler = new StartEndTimeDtoAssembler();
        dto.setIsMonthlyDate(model.getIsMonthlyDate());
        dto.setMonthDay(model.getMonthDay());
        dto.setMonthWeek(model.getMonthWeek());
        dto.setRecursInterval(model.getRecursInterval());
        dto.setIsRange(model.getIsRange());
        dto.setMonths(model.getMonths());
        dto.setAllMonthed(model.isAllMonthed());
        dto.setMonthDays(model.getMonthDays());
        dto.setAllMonthDayed(model.isAllMonthDayed());
        dto.setSpecificDates(model.getSpecificDates());
        // Time periods are copied only when Utils.isEmpty reports entries; otherwise the DTO keeps
        // the value it was constructed with. One StartEndTimeDtoAssembler is reused for every
        // item.
        if (!Utils.isEmpty(model.getTimePeriods())) {
            List<StartEndTimeDto> dtos = new ArrayList<StartEndTimeDto>();
            for (StartEndTime item : model.getTimePeriods())
                dtos.add(assembler.toDto(item));
            // Sorting by the natural order of start time makes the output independent of the
            // stored order. For example, periods starting at 14:00 and then 08:00 come out as
            // 08:00 and then 14:00.
            dtos.sort((l1, l2) -> l1.getStartTime().compareTo(l2.getStartTime()));

            dto.setTimePeriods(dtos);
        }
        dto.setType(model.getType());
        dto.setValidWeeks(model.getValidWeeks());
        return dto;
    }

    @Override
    public PeriodicPlan toModel(PeriodicPlanDto dto) {
        PeriodicPlan model = new PeriodicPlan();
        if (dto == null) {
            return model;
        }
        StartEndTimeDtoAssembler assembler = new StartEndTimeDtoAssembler();
        model.setIsMonthlyDate(dto.getIsMonthlyDate());
        model.setMonthDay(dto.getMonthDay());
        model.setMonthWeek(dto.getMonthWeek());
        model.setRecursInterval(dto.getRecursInterval());
        model.setIsRange(dto.getIsRange());
        model.setMonths(dto.getMonths());
        model.setAllMonthed(dto.isAllMonthed());
        model.setMonthDays(dto.getMonthDays());
        model.setAllMonthDayed(dto.isAllMonthDayed());
        model.setSpecificDates(dto.getSpecificDates());
        // Mirrors toDto: the list is converted only when it has entries, each entry through the
        // same StartEndTimeDtoAssembler instance.
        if (!Utils.isEmpty(dto.getTimePeriods())) {
            List<StartEndTime> models = new ArrayList<StartEndTime>();
            for (StartEndTimeDto item : dto.getTimePeriods())
                models.add(assembler.toModel(item));
            // This uses the same ascending start-time order as toDto, so periods are sorted
            // whichever direction they pass through.
            models.sort((l1, l2) -> l1.getStartTime().compareTo(l2.getStartTime()));

            model.setTimePeriods(models);
        }
        model.setType(dto.getType());
        model.setValidWeeks(dto.getValidWeeks());
        return model;
    }

}
