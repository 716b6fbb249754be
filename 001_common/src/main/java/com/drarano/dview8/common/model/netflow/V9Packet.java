/*
 * Parses one NetFlow v9 export packet: the constructor reads the header, then walks the flowsets
 * in packet order. Template flowsets go into a static map shared by every instance; data flowsets
 * are decoded into Netflow records with the matching template. A data flowset decodes only when
 * its template came earlier in the same packet or in an earlier packet from the same exporter and
 * source id.
 */
package com.drarano.dview8.common.model.netflow;

import com.drarano.dview8.common.utils.NetflowUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import lombok.Data;
import lombok.NoArgsConstructor;
import lombok.extern.slf4j.Slf4j;

/**
 * A NetFlow v9 export packet. Template flowsets are remembered per exporter, source id and
 * template id, since data flowsets refer to templates sent in earlier packets.
 */
@Slf4j
@Data
@NoArgsConstructor
public class V9Packet {
    /**
     * count is read from the header but does not bound parsing; the flowset lengths do.
     */
    private long count = 0;
    private long routerIp = 0;
    private long sysUptime = 0;
    private long unixSecs = 0;
    private long packageSequence = 0;
    private long sourceId = 0;
    /**
     * Stays null when the packet is shorter than the header; otherwise a list, possibly empty.
     */
    private List<Netflow> normalFlows = null;

    public static final int V9_HEADER_SIZE = 20;
    private static final int TEMPLATE_FLOWSET_ID = 0;
    private static final int MIN_DATA_FLOWSET_ID = 256;

    /**
     * Shared by all instances and threads; entries are only added or replaced, so a re-announced
     * template overwrites the older one.
     */
    private static final Map<String, Template> TEMPLATES = new ConcurrentHashMap<>();

    public V9Packet(final long routerIp, final byte[] data, final int length) {
        if (length < V9_HEADER_SIZE) {
            log.error("incomplete header --{}", length);
            return;
        }
        this.routerIp = routerIp;
        count = NetflowUtils.byte2long(data, 2, 2);
        sysUptime = NetflowUtils.byte2long(data, 4, 4);
        unixSecs = NetflowUtils.byte2long(data, 8, 4);
        packageSequence = NetflowUtils.byte2long(data, 12, 4);
        sourceId = NetflowUtils.byte2long(data, 16, 4);
        normalFlows = new ArrayList<>();

        // Bounds parsing by both the claimed length and the real buffer size.
        int end = Math.min(length, data.length);
        int p = V9_HEADER_SIZE;
        while (p + 4 <= end) {
            int flowSetId = (int) NetflowUtils.byte2long(data, p, 2);
            int flowSetLength = (int) NetflowUtils.byte2long(data, p + 2, 2);
            // A length below 4 would not advance p and would loop forever; for example, length 0
            // at p 20 leaves p at 20.
            if (flowSetLength < 4 || p + flowSetLength > end) {
                log.error("corrupted flowset {} length {} at {}/{}", flowSetId, flowSetLength, p, end);
                break;
            }
            int setEnd = p + flowSetLength;
            if (flowSetId == TEMPLATE_FLOWSET_ID) {
                int q = p + 4;
                while (q + 4 <= setEnd) {
                    Template template = new Template(data, q);
                    // A field count of zero marks padding at the end of the set; a template that
                    // runs past setEnd is dropped along with the rest of the set.
                    if (template.getFieldCount() == 0 || q + template.getTemplateSize() > setEnd) {
                        break;
                    }
                    TEMPLATES.put(templateKey(template.getTemplateId()), template);
                    q += template.getTemplateSize();
                }
            } else if (flowSetId >= MIN_DATA_FLOWSET_ID) {
                Template template = TEMPLATES.get(templateKey(flowSetId));
                // Data that arrives before its template is skipped, not buffered.
                if (template == null || template.getRecordLength() <= 0) {
                    log.debug("no template {} yet from {}", flowSetId, routerIp);
                } else {
                    // Records follow one another; what is left after the last whole record is padding.
                    for (int q = p + 4; q + template.getRecordLength() <= setEnd; q += template.getRecordLength()) {
                        // With recordLength 20 and flowset length 50, records start at p+4 and
                        // p+24; the next start, p+44, fails because 44+20 = 64 > 50.
                        Netflow flow = new Netflow(routerIp, data, q, template);
                        if (flow.getSrcAddr() != 0 && flow.getDstAddr() != 0) {
                            normalFlows.add(flow);
                        }
                    }
                }
            }
            // Flowset ids 1 (options templates) and 2..255 carry nothing this packet reads.
            p = setEnd;
        }
    }

    /**
     * Uses this instance's routerIp and sourceId, so it must run after the header fields are set;
     * for example, routerIp 10, sourceId 1 and template 256 give 10:1:256.
     */
    private String templateKey(int templateId) {
        return routerIp + ":" + sourceId + ":" + templateId;
    }
}
