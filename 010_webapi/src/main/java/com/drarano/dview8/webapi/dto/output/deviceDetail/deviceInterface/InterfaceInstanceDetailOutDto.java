/*
 * Pairs an instance id with its interface monitor item for output. The generated all-args
 * constructor takes them in that order, and equals and hashCode compare both.
 */
package com.drarano.dview8.webapi.dto.output.deviceDetail.deviceInterface;

import com.drarano.dview8.common.model.template.InterfaceMonitorItem;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import org.springframework.data.annotation.Transient;

/** @描述 端口实例详情输出Dto */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class InterfaceInstanceDetailOutDto {
    /**
     * Because it is static, none of the generated members use it.
     */
    @Transient private static final long serialVersionUID = 1L;

    /** 实例id */
    private String instanceId;

    /** 模板项 */
    private InterfaceMonitorItem interfaceMonitorItem;
}
