package com.drarano.dview8.common.model.alarm;

import com.drarano.dview8.common.model.template.DoubleValue;
import com.drarano.dview8.common.model.template.SetValue;
import com.drarano.dview8.common.model.template.SingleValue;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

//阈值内部条件信息对象
@Data
@NoArgsConstructor
@AllArgsConstructor
public class EventConditionV2 {

    //条件id
    private String id;
    //所属阈值内部参数规则id
    private String ruleItemId;

    //集合类型值
    private SetValue setValue;
    //双值类型值
    private DoubleValue doubleValue;
    //单值类型值
    private SingleValue singleValue;

}
