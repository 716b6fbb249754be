/*
 * Lombok data holder pairing a double length with a long packet count.
 */
package com.drarano.dview8.coreserver.service.sflow.impl;

import lombok.Data;

@Data
public class LengthPks {
    private double originalLength;
    private long packets;
}
