package com.drarano.dview8.common.model.netflow;

import com.drarano.dview8.common.utils.NetflowUtils;

/**
 * <p>
 * Netflow对象，负责解析和提取Netflow中的有用信息
 */
public class Netflow {

    /**
     * Address of the router that sent the packet, given by the caller rather than read from the
     * record.
     */
    private long routerIP;
    private int version = 0;
    private long srcAddr = 0, dstAddr = 0, nexthop = 0;
    /**
     * These defaults survive only when a v9 template lacks the field: -1 for interfaces, ports and
     * AS numbers, 0 for the rest. The v5 constructor overwrites every field.
     */
    private int input = -1, output = -1;
    private long dPkts = 0, dOctets = 0, first = 0, last = 0;
    private int srcPort = -1, dstPort = -1;
    private byte tcpFlags = 0, tos = 0;
    private int srcAs = -1, dstAs = -1;
    private byte srcMask = 0, dstMask = 0;
    private byte protocol = 0;

    // The next constants are used for template based netflow (v9)
    private static final int INBYTES_32 = 0x01; // incoming counter with length In
    // bytes (option 32 bits)
    private static final int INPKTS_32 = 0x02; // incoming counter with length In
    // pkts (option 32 bits)
    private static final int PROT = 0x04; // IP protocol byte
    private static final int SRC_TOS = 0x05; // Type of Service byte setting when
    // entering incoming interface
    private static final int TCP_FLAGS = 0x06; // Cumulative OR of TCP flags
    private static final int L4_SRC_PORT = 0x07; // TCP/UDP source port number
    // (i.e.: FTP, Telnet, or equivalent
    private static final int IPV4_SRC_ADDR = 0x08; // IPv4 source address
    private static final int SRC_MASK = 0x09; // The number of contiguous bits in the
    // source subnet mask (i.e.: the
    // mask in slash notation)
    private static final int INPUT_SNMP = 0x0a; // Input interface index;
    // Default:64-bit SNMP index both ways
    private static final int L4_DST_PORT = 0x0b; // TCP/UDP destination port
    // number (i.e.: FTP, Telnet, or
    // equivalent)
    private static final int IPV4_DST_ADDR = 0x0c; // IPv4 destination address
    private static final int DST_MASK = 0x0d; // The number of contiguous bits in
    // the destination subnet mask
    // (i.e.: the mask in slash
    // notation)
    private static final int OUTPUT_SNMP = 0x0e; // Output interface index; Default:64-bit
    // SNMP index both ways
    private static final int IPV4_NEXT_HOP = 0x0f; // IPv4 address of next-hop router
    private static final int SRC_AS = 0x10; // Source BGP autonomous system number
    private static final int DST_AS = 0x11; // Destination BGP autonomous system
    // number
    private static final int LAST_SWITCHED = 0x15; // sysUpTime in msec at which the
    // last packet of this flow was
    // switched (last observed
    // packet of the flow)
    private static final int FIRST_SWITCHED = 0x16; // sysUpTime in msec at which the
    // first packet of this flow was
    // switched (first observed
    // packet of the flow)

    /**
     * 构造函数， 根据Netflow协议版本5组成Netflow对象
     *
     * @param buf Netflow数据
     */
    public Netflow(long routerIP, byte[] buf, int offset) {
        this.routerIP = routerIP;//设置发来这个Netflow包的路由器IP
        version = 5; // Netflow version 5
        // Fixed v5 record layout. Offsets are relative to offset, and buf must hold at least
        // offset + 46 bytes. Bytes 46 and 47 are never read.
        srcAddr = NetflowUtils.byte2long(buf, offset, 4);
        dstAddr = NetflowUtils.byte2long(buf, offset + 4, 4);
        nexthop = NetflowUtils.byte2long(buf, offset + 8, 4);

        // Interface indexes are 2-byte fields at record offsets 12 and 14.
        input = NetflowUtils.int2long(buf, offset + 12);
        output = NetflowUtils.int2long(buf, offset + 14);

        // Packet and byte counts are taken as sent. Unlike the v9 path, no sampling rate is
        // applied here.
        dPkts = NetflowUtils.byte2long(buf, offset + 16, 4);
        dOctets = NetflowUtils.byte2long(buf, offset + 20, 4);
        first = NetflowUtils.byte2long(buf, offset + 24, 4);
        last = NetflowUtils.byte2long(buf, offset + 28, 4);

        srcPort = NetflowUtils.int2long(buf, offset + 32);
        dstPort = NetflowUtils.int2long(buf, offset + 34);
        // Byte 36 is skipped. Flags, protocol and ToS are copied as raw Java bytes, so values
        // above 127 read back as negative.
        tcpFlags = buf[offset + 37];
        protocol = buf[offset + 38];
        tos = buf[offset + 39];

        // AS numbers are 2-byte fields, like the ports above. The masks are single bytes.
        srcAs = NetflowUtils.int2long(buf, offset + 40);
        dstAs = NetflowUtils.int2long(buf, offset + 42);
        srcMask = buf[offset + 44];
        dstMask = buf[offset + 45];

    }

    /**
     * 构造函数， 根据Netflow协议版本9组成Netflow对象
     *
     * @param buf Netflow数据
     */
    public Netflow(long routerIP, final byte[] buf, int offset, Template template) {
        this.routerIP = routerIP;//设置发来这个Netflow包的路由器IP
        version = 9; // Netflow version 9

        // Each field is read only when the template gives an offset of zero or more and a positive
        // length. Otherwise the field default stays. Template offsets are added to offset, the
        // start of this record in buf.
        int pos = template.getTypeOffset(IPV4_SRC_ADDR);
        int len = template.getTypeLen(IPV4_SRC_ADDR);
        if ((pos >= 0) && (len > 0)) {
            srcAddr = NetflowUtils.byte2long(buf, (offset + pos), len);
        }

        pos = template.getTypeOffset(IPV4_DST_ADDR);
        len = template.getTypeLen(IPV4_DST_ADDR);
        if ((pos >= 0) && (len > 0)) {
          dstAddr = NetflowUtils.byte2long(buf, offset + pos, len);
        }

        pos = template.getTypeOffset(IPV4_NEXT_HOP);
        len = template.getTypeLen(IPV4_NEXT_HOP);
        if ((pos >= 0) && (len > 0)) {
          nexthop = NetflowUtils.byte2long(buf, offset + pos, len);
        }

        // For interfaces, ports and AS numbers the template length is only a presence check. It is
        // not passed to the reader.
        pos = template.getTypeOffset(INPUT_SNMP);
        len = template.getTypeLen(INPUT_SNMP);
        if ((pos >= 0) && (len > 0)) {
          input = NetflowUtils.int2long(buf, offset + pos);
        }

        pos = template.getTypeOffset(OUTPUT_SNMP);
        len = template.getTypeLen(OUTPUT_SNMP);
        if ((pos >= 0) && (len > 0)) {
          output = NetflowUtils.int2long(buf, offset + pos);
        }

        // Counts are scaled by the template sampling rate to estimate totals. For example, 10
        // sampled packets at rate 100 give 1000.
        pos = template.getTypeOffset(INPKTS_32);
        len = template.getTypeLen(INPKTS_32);
        if ((pos >= 0) && (len > 0)) {
            dPkts = NetflowUtils.byte2long(buf, offset + pos, len)
                  * template.getSamplingRate();
        }

        pos = template.getTypeOffset(INBYTES_32);
        len = template.getTypeLen(INBYTES_32);
        if ((pos >= 0) && (len > 0)) {
            dOctets = NetflowUtils.byte2long(buf, offset + pos, len)
                  * template.getSamplingRate();
        }

        pos = template.getTypeOffset(FIRST_SWITCHED);
        len = template.getTypeLen(FIRST_SWITCHED);
        if ((pos >= 0) && (len > 0)) {
            first = NetflowUtils.byte2long(buf, offset + pos, len);
        }

        pos = template.getTypeOffset(LAST_SWITCHED);
        len = template.getTypeLen(LAST_SWITCHED);
        if ((pos >= 0) && (len > 0)) {
            last = NetflowUtils.byte2long(buf, offset + pos, len);
        }

        pos = template.getTypeOffset(L4_SRC_PORT);
        len = template.getTypeLen(L4_SRC_PORT);
        if ((pos >= 0) && (len > 0)) {
          srcPort = NetflowUtils.int2long(buf, offset + pos);
        }

        pos = template.getTypeOffset(L4_DST_PORT);
        len = template.getTypeLen(L4_DST_PORT);
        if ((pos >= 0) && (len > 0)) {
          dstPort = NetflowUtils.int2long(buf, offset + pos);
        }

        // Single-byte fields read only the first byte at the offset, whatever length the template
        // gives.
        pos = template.getTypeOffset(TCP_FLAGS);
        len = template.getTypeLen(TCP_FLAGS);
        if ((pos >= 0) && (len > 0)) {
          tcpFlags = buf[offset + pos];
        }

        pos = template.getTypeOffset(PROT);
        len = template.getTypeLen(PROT);
        if ((pos >= 0) && (len > 0)) {
          protocol = buf[offset + pos];
        }

        pos = template.getTypeOffset(SRC_TOS);
        len = template.getTypeLen(SRC_TOS);
        if ((pos >= 0) && (len > 0)) {
          tos = buf[offset + pos];
        }

        pos = template.getTypeOffset(SRC_AS);
        len = template.getTypeLen(SRC_AS);
        if ((pos >= 0) && (len > 0)) {
          srcAs = NetflowUtils.int2long(buf, offset + pos);
        }

        pos = template.getTypeOffset(DST_AS);
        len = template.getTypeLen(DST_AS);
        if ((pos >= 0) && (len > 0)) {
          dstAs = NetflowUtils.int2long(buf, offset + pos);
        }

        pos = template.getTypeOffset(SRC_MASK);
        len = template.getTypeLen(SRC_MASK);
        if ((pos >= 0) && (len > 0)) {
          srcMask = buf[offset + pos];
        }

        pos = template.getTypeOffset(DST_MASK);
        len = template.getTypeLen(DST_MASK);
        if ((pos >= 0) && (len > 0)) {
          dstMask = buf[offset + pos];
        }

    }


   
    public long getRouterIP() {
        return routerIP;
    }

    public int getVersion() {
        return version;
    }

    public long getSrcAddr() {
        return srcAddr;
    }

    public long getDstAddr() {
        return dstAddr;
    }

    public long getNexthop() {
        return nexthop;
    }

    public int getInput() {
        return input;
    }

    public int getOutput() {
        return output;
    }

    public long getDPkts() {
        return dPkts;
    }

    public long getDOctets() {
        return dOctets;
    }

    public long getFirst() {
        return first;
    }

    public long getLast() {
        return last;
    }

    public int getSrcPort() {
        return srcPort;
    }

    public int getDstPort() {
        return dstPort;
    }

    public byte getTcpFlags() {
        return tcpFlags;
    }

    public byte getTos() {
        return tos;
    }

    public int getSrcAs() {
        return srcAs;
    }

    public int getDstAs() {
        return dstAs;
    }

    public byte getSrcMask() {
        return srcMask;
    }

    public byte getDstMask() {
        return dstMask;
    }

    public byte getProtocol() {
        return protocol;
    }
}
