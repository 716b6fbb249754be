/*
 * Holds five checks, one per CPU utilisation aggregation level, that tell whether a list of
 * samples covers more than one CPU. Each check walks the list once and compares every later
 * entry's unit id and cpu id with the first entry's. It stops at the first mismatch. The class
 * keeps no state, so the checks can be called in any order.
 */
package com.drarano.dview8.webapi.service.monitor.impl;

import com.drarano.dview8.common.model.monitor.CPUUtiliDay;
import com.drarano.dview8.common.model.monitor.CPUUtiliHour;
import com.drarano.dview8.common.model.monitor.CPUUtiliMonth;
import com.drarano.dview8.common.model.monitor.CPUUtiliQuarter;
import com.drarano.dview8.common.model.monitor.CPUUtiliWeek;
import com.drarano.dview8.common.utils.Utils;

import java.util.List;

import org.springframework.stereotype.Service;

@Service
public class MonitorMgr {

    /**
     * 判断这些是否是同一个cpu
     */
    public boolean checkCpuHourMulti(List<CPUUtiliHour> cpus){
        // A list that Utils.isEmpty reports as empty returns false, so callers treat it the same
        // as the one-CPU case.
        if(Utils.isEmpty(cpus)){
            return false;
        }

        // A single sample cannot differ from itself, so the loop below is skipped.
        if(cpus.size() == 1){
            return false;
        }

        // The first entry is the reference, and a CPU is identified by the pair of unit id and cpu
        // id, so the same cpu id on different units still counts as different.
        long unitId = cpus.get(0).getUnitId();
        long cpuId = cpus.get(0).getCpuId();
        CPUUtiliHour cpu = null;
        for(int i = 1; i < cpus.size(); i ++){
            cpu = cpus.get(i);
            // Example: pairs (1,0), (1,0), (2,0) match at index 1 and return true at index 2.
            // Pairs (1,0), (1,1) return true at index 1 because the cpu id differs.
            if(unitId != cpu.getUnitId() || cpuId != cpu.getCpuId()){
                return true;
            }
        }

        // Reached only when every entry matched the first, so all samples share one unit id and
        // cpu id.
        return false;
    }

    /**
     * 判断这些是否是同一个cpu
     */
    public boolean checkCpuDayMulti(List<CPUUtiliDay> cpus){
        // Same rule as the hour-level check, applied to day-level records.
        if(Utils.isEmpty(cpus)){
            return false;
        }

        if(cpus.size() == 1){
            return false;
        }

        long unitId = cpus.get(0).getUnitId();
        long cpuId = cpus.get(0).getCpuId();
        CPUUtiliDay cpu = null;
        for(int i = 1; i < cpus.size(); i ++){
            cpu = cpus.get(i);
            if(unitId != cpu.getUnitId() || cpuId != cpu.getCpuId()){
                return true;
            }
        }

        return false;
    }

    /**
     * 判断这些是否是同一个cpu
     */
    public boolean checkCpuWeekMulti(List<CPUUtiliWeek> cpus){
        if(Utils.isEmpty(cpus)){
            return false;
        }

        if(cpus.size() == 1){
            return false;
        }

        long unitId = cpus.get(0).getUnitId();
        long cpuId = cpus.get(0).getCpuId();
        CPUUtiliWeek cpu = null;
        for(int i = 1; i < cpus.size(); i ++){
            cpu = cpus.get(i);
            if(unitId != cpu.getUnitId() || cpuId != cpu.getCpuId()){
                return true;
            }
        }

        return false;
    }

    /**
     * 判断这些是否是同一个cpu
     */
    public boolean checkCpuMonthMulti(List<CPUUtiliMonth> cpus){
        if(Utils.isEmpty(cpus)){
            return false;
        }

        if(cpus.size() == 1){
            return false;
        }

        long unitId = cpus.get(0).getUnitId();
        long cpuId = cpus.get(0).getCpuId();
        CPUUtiliMonth cpu = null;
        for(int i = 1; i < cpus.size(); i ++){
            cpu = cpus.get(i);
            if(unitId != cpu.getUnitId() || cpuId != cpu.getCpuId()){
                return true;
            }
        }

        return false;
    }

    /**
     * 判断这些是否是同一个cpu
     */
    public boolean checkCpuQuarterMulti(List<CPUUtiliQuarter> cpus){
        if(Utils.isEmpty(cpus)){
            return false;
        }

        if(cpus.size() == 1){
            return false;
        }

        long unitId = cpus.get(0).getUnitId();
        long cpuId = cpus.get(0).getCpuId();
        CPUUtiliQuarter cpu = null;
        for(int i = 1; i < cpus.size(); i ++){
            cpu = cpus.get(i);
            if(unitId != cpu.getUnitId() || cpuId != cpu.getCpuId()){
                return true;
            }
        }

        return false;
    }
}
