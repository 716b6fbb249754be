package com.drarano.dview8.common.model.alarm;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

//阈值内部参数规则信息对象 对应多个条件
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EventParameter {

    //参数规则id
    private String ruleParamId;
    //条件集合
    private List<EventConditionV2> conditions;
    //条件之间的关系
    private String condsRelation;

}
