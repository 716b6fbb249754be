/*
 * Input DTO that extends NoAlarmInDto with the two devices at each end of a link and their port
 * ids; equality and hashing also compare the inherited fields.
 */
package com.drarano.dview8.webapi.dto.input.event;

import java.util.List;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

@Getter
@Setter
@NoArgsConstructor
@AllArgsConstructor
@EqualsAndHashCode(callSuper = true)
@ToString
@SuppressWarnings("checkstyle:magicnumber")
public class NoLinkAlarmInDto extends NoAlarmInDto {
    private String sourceDeviceId;
    private String targetDeviceId;
    /**
     * The all-args constructor sets only these four fields, not inherited ones.
     */
    private List<String> sourcePortIds;
    private List<String> targetPortIds;
    
}
