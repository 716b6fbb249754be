/*
 * Exercises IpUtils along a discovery request's path. discoveryValue2Range parses each typed range
 * (ip, ipRange, subnet), filling cidr and ipProtocol. Then checkDiscoveryIpRange counts addresses,
 * checkIpRangeCrossRepetition refuses overlaps and getDiscoveryScopeIPs lists them. Each test
 * parses before counting or comparing. Subnet bounds, range expansion, numeric conversion and the
 * fixed-width sort key are tested alongside.
 */
package com.drarano.dview8.common.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;

class IpUtilsTest {

    private static DiscoveryRange range(String type, String value) {
        DiscoveryRange r = new DiscoveryRange();
        r.setType(type);
        r.setValue(value);
        return r;
    }

    private static DiscoveryInput input(DiscoveryRange... ranges) {
        DiscoveryInput in = new DiscoveryInput();
        // Copied into an ArrayList so the scope holds a resizable list, not the fixed-size view
        // from Arrays.asList.
        in.setDiscoveryScope(new DiscoveryScope("range", new ArrayList<>(Arrays.asList(ranges)), null));
        return in;
    }

    /** Subnet bounds and range expansion, as the probe's discovery and the sFlow subnet filter use them. */
    @Test
    void subnetBoundsAndExpansion() throws Exception {
        assertEquals("192.168.1.64", IpUtils.getMinIpByCidr("192.168.1.77/255.255.255.192"));
        assertEquals("192.168.1.127", IpUtils.getMaxIpByCidr("192.168.1.77/26"));
        // A /0 prefix spans the whole IPv4 space.
        assertEquals("0.0.0.0", IpUtils.getMinIpByCidr("10.1.2.3/0"));
        assertEquals("255.255.255.255", IpUtils.getMaxIpByCidr("10.1.2.3/0"));
        // A /125 leaves 3 host bits, so ::5 lies in ::0..::7; 0 asks for the minimum and 1 for the
        // maximum, and the output is upper-case and compressed.
        assertEquals("2001:DB8::", IpUtils.getIpv6MinOrMaxIp("2001:db8::5/125", 0));
        assertEquals("2001:DB8::7", IpUtils.getIpv6MinOrMaxIp("2001:db8::5/125", 1));
        // The expansion is inclusive at both ends and carries across the octet boundary from 0.255
        // to 1.0.
        assertEquals(Arrays.asList("192.168.0.254", "192.168.0.255", "192.168.1.0", "192.168.1.1"),
                IpUtils.transferToIpList("192.168.0.254", "192.168.1.1"));
        // membership is tested on these numbers: addresses above 127.x must stay positive and ordered
        long high = IpUtils.getIP(InetAddress.getByName("200.1.1.1"));
        // 200·2^24 + 1·2^16 + 1·2^8 + 1 = 3355508993, which is above 2^31, so a signed int would
        // turn negative.
        assertEquals(3355508993L, high);
        assertEquals("200.1.1.1", IpUtils.toIP(high).getHostAddress());
        assertEquals(24, IpUtils.changeMask2Int("255.255.255.0"));
    }

    /** Parsing the user's ranges, counting them, and the 65535 cap of one discovery. */
    @Test
    void discoveryRangesCountAndCap() {
        DiscoveryInput in = input(range("ip", "10.0.0.1"), range("ipRange", "10.0.1.0~10.0.1.255"),
                range("subnet", "10.0.2.9/255.255.255.0"), range("ip", "2001:db8::1"));
        assertTrue(IpUtils.discoveryValue2Range(in).isSuccess());
        DiscoveryRange subnet = in.getDiscoveryScope().getDiscoveryRanges().get(2);
        // The dotted mask is rewritten as prefix length 24, keeping the host part 9.
        assertEquals("10.0.2.9/24", subnet.getCidr());
        assertEquals("ipv4", subnet.getIpProtocol());
        assertEquals("ipv6", in.getDiscoveryScope().getDiscoveryRanges().get(3).getIpProtocol());
        Result<Integer> count = IpUtils.checkDiscoveryIpRange(in);
        assertTrue(count.isSuccess());
        assertEquals(1 + 256 + 256 + 1, count.getValue());
        List<String> ips = IpUtils.getDiscoveryScopeIPs(in.getDiscoveryScope());
        // The list includes the network and broadcast addresses of the /24, and IPv6 addresses
        // come back in upper case.
        assertEquals(514, ips.size());
        assertTrue(ips.containsAll(Arrays.asList("10.0.2.0", "10.0.2.255", "10.0.1.255", "2001:DB8::1")));

        DiscoveryInput max = input(range("ipRange", "10.1.0.1-10.1.255.255"));
        assertTrue(IpUtils.discoveryValue2Range(max).isSuccess());
        assertEquals(65535, IpUtils.checkDiscoveryIpRange(max).getValue());
        // A /16 holds 65536 addresses, one over the cap; the error carries the limit as its
        // parameter.
        DiscoveryInput over = input(range("subnet", "10.1.0.0/16"));
        assertTrue(IpUtils.discoveryValue2Range(over).isSuccess());
        Result<Integer> exceed = IpUtils.checkDiscoveryIpRange(over);
        assertFalse(exceed.isSuccess());
        assertEquals("network.ip.count.exceed", exceed.getErrorCode());
        assertEquals(Arrays.asList("65535"), exceed.getParameters());

        // A reversed range parses, but counting it fails.
        DiscoveryInput reversed = input(range("ipRange", "10.0.0.9~10.0.0.1"));
        assertTrue(IpUtils.discoveryValue2Range(reversed).isSuccess());
        assertEquals("network.ip.error", IpUtils.checkDiscoveryIpRange(reversed).getErrorCode());

        // Parsing rejects an octet of 256, a prefix over 32, and an ipRange with no separator.
        assertFalse(IpUtils.discoveryValue2Range(input(range("ip", "10.0.0.256"))).isSuccess());
        assertFalse(IpUtils.discoveryValue2Range(input(range("subnet", "10.0.0.0/33"))).isSuccess());
        assertFalse(IpUtils.discoveryValue2Range(input(range("ipRange", "10.0.0.1"))).isSuccess());
    }

    /** Overlapping ranges are refused; touching ones and other IP versions are not. */
    @Test
    void rangeOverlap() {
        // The /24 covers 10.0.0.0..255, so the single address .255 overlaps it; both clashing
        // values are reported.
        DiscoveryInput cross = input(range("subnet", "10.0.0.0/24"), range("ip", "10.0.0.255"));
        IpUtils.discoveryValue2Range(cross);
        Result<Void> rs = IpUtils.checkIpRangeCrossRepetition(cross, true);
        assertFalse(rs.isSuccess());
        assertEquals("network.ip.range.cross", rs.getErrorCode());
        assertEquals(Arrays.asList("10.0.0.0/24", "10.0.0.255"), rs.getParameters());

        // "::a00:1" has the number of 10.0.0.1 but is an IPv6 address
        DiscoveryInput touching = input(range("subnet", "10.0.0.0/25"), range("ipRange", "10.0.0.128~10.0.0.200"),
                range("ip", "::a00:1"));
        // The /25 ends at .127 and the range starts at .128, so the ranges touch without sharing
        // an address.
        IpUtils.discoveryValue2Range(touching);
        assertTrue(IpUtils.checkIpRangeCrossRepetition(touching, true).isSuccess());

        // without checkAll only the first range (another network's) is compared with the rest
        DiscoveryInput others = input(range("ip", "10.9.9.9"), range("ip", "10.0.0.1"), range("ip", "10.0.0.1"));
        IpUtils.discoveryValue2Range(others);
        assertTrue(IpUtils.checkIpRangeCrossRepetition(others, false).isSuccess());
        assertFalse(IpUtils.checkIpRangeCrossRepetition(others, true).isSuccess());
    }

    /** ipAlias is the sort key of IP columns: its text order must be the address order. */
    @Test
    void sortKeyAndIpv6Forms() {
        List<String> ips = Arrays.asList("10.0.0.10", "::1", "9.255.255.255", "2001:db8::1", "10.0.0.2");
        // The list is sorted by the text of each address's key.
        List<String> byKey = ips.stream().sorted((a, b) -> IpUtils.formatIp2Ipv6NoColon(a)
                .compareTo(IpUtils.formatIp2Ipv6NoColon(b))).collect(Collectors.toList());
        assertEquals(Arrays.asList("::1", "9.255.255.255", "10.0.0.2", "10.0.0.10", "2001:db8::1"), byKey);
        // 32 hex digits cover 128 bits, and this fixed width is what makes text order equal
        // numeric order.
        assertEquals(32, IpUtils.formatIp2Ipv6NoColon("10.0.0.2").length());
        // Text that is not an address comes back unchanged.
        assertEquals("not an ip", IpUtils.formatIp2Ipv6NoColon("not an ip"));
        String full = IpUtils.parseAbbreviationToFullIPv6("2001:db8::1");
        // The full form has eight groups of four upper-case hex digits.
        assertEquals("2001:0DB8:0000:0000:0000:0000:0000:0001", full);
        assertEquals("2001:DB8::1", IpUtils.parseFullIPv6ToAbbreviation(full));
        // The longest run of zero groups (the last four) becomes "::", while the single zero group
        // in the third place stays as 0.
        assertEquals("2001:DB8:0:1::", IpUtils.parseFullIPv6ToAbbreviation("2001:db8:0:1:0:0:0:0"));
    }
}
