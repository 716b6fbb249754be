/*
 * Declares operations on alarm rules keyed by category ID: reading a rule or its item list as
 * output DTOs, and creating, modifying or bulk-removing rules, with each write returning a
 * Boolean.
 */
package com.drarano.dview8.webapi.service.alarm;

import com.drarano.dview8.common.model.alarm.AlarmRuleDefine;
import com.drarano.dview8.webapi.dto.output.alarm.AlarmItemOutDto;
import com.drarano.dview8.webapi.dto.output.alarm.AlarmRuleOutDto;

import java.util.List;

public interface AlarmRuleDefineService {

    AlarmRuleOutDto queryByCategoryId(String categoryId);

    Boolean modify(AlarmRuleDefine alarmRuleDefineInDto) throws Exception;

    Boolean create(AlarmRuleDefine alarmRuleDefineInDto) throws Exception;

    Boolean removeByCategoryIds(List<String> categoryIds) throws Exception;

    List<AlarmItemOutDto> queryItemsByCategoryId(String categoryId);
}
