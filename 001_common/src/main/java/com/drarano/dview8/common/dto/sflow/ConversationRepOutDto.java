/*
 * Lombok data holder with five String fields, including traffic, which is held as text rather than
 * a number.
 */
package com.drarano.dview8.common.dto.sflow;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;

@Data
@AllArgsConstructor
@NoArgsConstructor
public class ConversationRepOutDto {
    private String conversation;
    private String protocol;       // TCP
    private String application;    // HTTP
    private String dscp;    // AF43
    private String traffic;
}
