/*
 * Decodes one NetFlow v5 datagram: header fields are read at fixed offsets from the first 24
 * bytes, then each 48-byte record is handed to Netflow. Short or size-mismatched input is logged
 * and the object keeps its defaults.
 */
package com.drarano.dview8.common.model.netflow;

import com.drarano.dview8.common.utils.NetflowUtils;

import java.util.ArrayList;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

@Slf4j
@Data
@AllArgsConstructor
@NoArgsConstructor
public class V5Packet {
    private long count = 0;
    private long routerIp = 0;
    private long sysUptime = 0;
    private long unixSecs = 0;
    private long unixNsecs = 0;
    private long flowSequence = 0;
    private long engineType = 0;
    private long engineId = 0;
    private ArrayList<Netflow> flows = null;

    public static final int V5_HEADER_SIZE = 24;
    public static final int V5_FLOW_SIZE = 48;

    public V5Packet(final long routerIp, final byte[] data, final int length) {
        if (length < V5_HEADER_SIZE) {
            log.error("incomplete header --{}", length);
            // Returning here leaves every field at its default, so flows stays null and callers
            // must check it.
            return;
        }
        this.routerIp = routerIp;
        count = NetflowUtils.byte2long(data, 2, 2);
        // The packet must hold exactly the header plus the announced number of flow records
        if (count <= 0 || length != (V5_HEADER_SIZE + count * V5_FLOW_SIZE)) {
            // For example, a count of 2 requires exactly 24 + 2 * 48 = 120 bytes.
            log.error("corrupted packet " + length + "/" + count + "/" + (V5_HEADER_SIZE + count * V5_FLOW_SIZE));
            return;
        }

        sysUptime = NetflowUtils.byte2long(data, 4, 4);
        unixSecs = NetflowUtils.byte2long(data, 8, 4);
        unixNsecs = NetflowUtils.byte2long(data, 12, 4);
        flowSequence = NetflowUtils.byte2long(data, 16, 4);
        // The cast keeps the byte's sign, so values above 127 become negative.
        engineType = (long) data[20];
        engineId = (long) data[21];
        flows = new ArrayList<>();
        // Record i starts at offset 24 + i * 48, so the third is at 120.
        for (int i = 0, p = V5_HEADER_SIZE; i < count; i++, p += V5_FLOW_SIZE) {
            Netflow flow = new Netflow(routerIp, data, p);
            // Records with a zero source or destination are dropped, so flows may hold fewer than
            // count entries.
            if(flow.getSrcAddr() != 0 && flow.getDstAddr() != 0) {
                flows.add(flow);
            }
        }
    }
}
