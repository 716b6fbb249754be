/*
 * Groups trap forwarding parameters into a JSON-facing DTO list and a domain list excluded by
 * JsonIgnore, with Lombok-generated accessors, constructors and equality covering both.
 */
package com.drarano.dview8.common.model.basic;

import com.drarano.dview8.common.dto.basic.ForwardTrapDTO;
import com.fasterxml.jackson.annotation.JsonIgnore;
import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.Setter;
import lombok.ToString;

import java.io.Serializable;
import java.util.List;

/**
 * 转发trap的参数
 */
@Getter
@Setter
@EqualsAndHashCode
@ToString
@NoArgsConstructor
@AllArgsConstructor
public class ForwardTraps implements Serializable {
    private static final long serialVersionUID = 1L;
    /**
     * 领域对象列表，不参与JSON反序列化
     */
    @JsonIgnore
    private List<ForwardTrap> forwardTrapDomains;

    /**
     * Only this list is bound from JSON input; forwardTrapDomains stays null after deserialization
     * unless set by code.
     */
    private List<ForwardTrapDTO> forwardTraps;
}
