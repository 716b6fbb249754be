/*
 * Lombok generates the accessors for interface counts held together with a list of interface
 * records.
 */
package com.drarano.dview8.webapi.dto.output.monitor;

import com.drarano.dview8.common.dto.device.InterfaceDTO;
import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.NoArgsConstructor;
import lombok.ToString;

import java.util.List;

@Data
@AllArgsConstructor
@NoArgsConstructor
@ToString
@EqualsAndHashCode
public class InterfaceFlowInfoOutDto {
    private int totalIfNum;        //接口总数
    private int monitorIfNum;      //可监控的接口数
    /**
     * Its comment matches totalIfNum's, and the class does not tie either count to the list size.
     */
    private int interfaceNum;      //接口总数
    private List<InterfaceDTO> interfaces;
}
