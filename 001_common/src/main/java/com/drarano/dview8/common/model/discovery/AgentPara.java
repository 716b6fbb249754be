/*
 * Serializable holder for an agent's id, keep-alive packet interval and file path, all as strings,
 * with Lombok generating accessors and both constructors.
 */
package com.drarano.dview8.common.model.discovery;

import java.io.Serializable;

import org.springframework.data.annotation.Transient;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@NoArgsConstructor
@AllArgsConstructor
public class AgentPara implements Serializable {
    @Transient
    private static final long serialVersionUID = 1L;

    private String agentId;
    private String livePacketInterval;//Agent活包间隔
    private String agentFile;//Agent 放置节点路径

}
