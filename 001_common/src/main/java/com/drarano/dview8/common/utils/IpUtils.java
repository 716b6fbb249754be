/*
 * Parses, converts and checks IPv4 and IPv6 addresses for network discovery. Addresses become
 * numbers (a long for IPv4, an unsigned BigInteger for IPv6), so a single IP, a range or a subnet
 * reduces to a first and last number. rangeBounds does that reduction for each discovery range,
 * and getDiscoveryScopeIPs, checkDiscoveryIpRange and checkIpRangeCrossRepetition all build on it.
 * discoveryValue2Range fills the ip, ipRange or cidr fields that rangeBounds reads from each
 * range's typed text value; a range with only a value gets no bounds and is skipped. The short,
 * full and sortable hex forms of IPv6 all come from the same BigInteger.
 */
package com.drarano.dview8.common.utils;

import java.math.BigInteger;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.drarano.dview8.common.core.base.Result;
import com.drarano.dview8.common.core.exception.DViewError;
import com.drarano.dview8.common.model.discovery.DiscoveryInput;
import com.drarano.dview8.common.model.discovery.DiscoveryRange;
import com.drarano.dview8.common.model.discovery.DiscoveryScope;
import com.drarano.dview8.common.model.discovery.IpRange;
import com.drarano.dview8.common.model.discovery.RangeTypeEnum;

public class IpUtils {

    private static final Logger log = LoggerFactory.getLogger(IpUtils.class);

    /**
     * A dotted quad only, each part 0..255 without leading zeros ("01" fails), so a match never
     * needs a name lookup.
     */
    private static final Pattern IPV4 = Pattern.compile(
            "^((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)$");
    /**
     * Only a pre-filter on allowed characters; the real check is the parse in isIPV6Address.
     */
    private static final Pattern IPV6_CHARS = Pattern.compile("^[0-9A-Fa-f:.]+$");

    /**
     * The most addresses one discovery may cover: each address is one party of the probe's
     * discovery Phaser, which holds at most 65535.
     */
    public static final int MAX_DISCOVERY_IP_COUNT = 65535;

    /**
     * 128 one bits; xor with a host mask gives the network mask.
     */
    private static final BigInteger IPV6_MASK = BigInteger.ONE.shiftLeft(128).subtract(BigInteger.ONE);

    public static boolean isIPAddress(String ip) {
        // Surrounding spaces are allowed.
        return ip != null && IPV4.matcher(ip.trim()).matches();
    }

    public static boolean isIPV6Address(String ip) {
        if (ip == null) {
            return false;
        }
        String s = ip.trim();
        // A zone suffix such as %eth0 is cut off only after the first character; text starting
        // with % keeps it and fails the character check.
        int zone = s.indexOf('%');
        if (zone > 0) {
            s = s.substring(0, zone);
        }
        if (!s.contains(":") || !IPV6_CHARS.matcher(s).matches()) {
            return false;
        }
        try {
            // a literal address: no name lookup takes place
            return InetAddress.getByName(s) instanceof Inet6Address;
        } catch (UnknownHostException e) {
            return false;
        }
    }

    /**
     * An IPv4 address as a number.
     */
    public static long getIP(InetAddress ip) {
        byte[] b = ip.getAddress();
        long rs = 0L;
        for (int i = b.length - 4; i < b.length; i++) {
            rs = (rs << 8) | (b[i] & 0xff);
        }
        return rs;
    }

    public static InetAddress toIP(long ip) throws UnknownHostException {
        byte[] b = new byte[4];
        // Only the low 32 bits of ip count; higher bits are dropped.
        b[0] = (byte) ((ip >> 24) & 0xff);
        b[1] = (byte) ((ip >> 16) & 0xff);
        b[2] = (byte) ((ip >> 8) & 0xff);
        b[3] = (byte) (ip & 0xff);
        return InetAddress.getByAddress(b);
    }

    /**
     * An IPv6 address as a number (0 when it is not one).
     */
    public static BigInteger getIPV6(String ipv6) {
        try {
            byte[] b = InetAddress.getByName(ipv6.trim()).getAddress();
            if (b.length == 4) {
                byte[] mapped = new byte[16];
                mapped[10] = (byte) 0xff;
                mapped[11] = (byte) 0xff;
                System.arraycopy(b, 0, mapped, 12, 4);
                b = mapped;
            }
            // Sign 1 reads the bytes as unsigned, so addresses with the top bit set stay positive.
            return new BigInteger(1, b);
        } catch (Exception e) {
            log.error("getIPV6({}) failed -{}", ipv6, e.getMessage());
            // Callers get zero and a log line, not an exception.
            return BigInteger.ZERO;
        }
    }

    public static String bigIntToString(BigInteger ipv6) throws UnknownHostException {
        // toByteArray puts a sign byte in front when the top bit is set (17 bytes) and gives fewer
        // bytes for small values; copying the last at most 16 bytes right-aligned yields the
        // 16-byte form.
        byte[] raw = ipv6.toByteArray();
        byte[] b = new byte[16];
        int copy = Math.min(raw.length, 16);
        System.arraycopy(raw, raw.length - copy, b, 16 - copy, copy);
        // InetAddress returns an Inet4Address for a 16-byte IPv4-mapped address, so such numbers
        // come back dotted, e.g. 1.2.3.4.
        InetAddress address = InetAddress.getByAddress(b);
        if (address instanceof Inet4Address) {
            return address.getHostAddress();
        }
        return compress(b);
    }

    /**
     * The 16 bytes in the short IPv6 form (RFC 5952, upper case): no leading zeros, the longest
     * run of two or more zero groups as "::".
     */
    private static String compress(byte[] b) {
        int[] groups = new int[8];
        for (int i = 0; i < 8; i++) {
            groups[i] = ((b[2 * i] & 0xff) << 8) | (b[2 * i + 1] & 0xff);
        }
        int bestStart = -1;
        int bestLen = 0;
        // Finds the longest run of zero groups; on a tie the first run is kept because the test is
        // strictly greater, and a single zero group is never shortened.
        for (int i = 0; i < 8;) {
            if (groups[i] != 0) {
                i++;
                continue;
            }
            int j = i;
            while (j < 8 && groups[j] == 0) {
                j++;
            }
            if (j - i > bestLen && j - i >= 2) {
                bestStart = i;
                bestLen = j - i;
            }
            i = j;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            // i jumps to the last group of the run, and the loop's i++ then moves past it.
            if (i == bestStart) {
                sb.append("::");
                i += bestLen - 1;
                continue;
            }
            // No colon at the start or right after "::": groups 2001, DB8, 0, 0, 0, 0, 0, 1 give
            // 2001:DB8::1, and all zeros give "::".
            if (sb.length() > 0 && sb.charAt(sb.length() - 1) != ':') {
                sb.append(':');
            }
            sb.append(Integer.toHexString(groups[i]).toUpperCase(Locale.ROOT));
        }
        return sb.toString();
    }

    /**
     * A mask ("255.255.255.0", or already a prefix length "24") as a prefix length.
     */
    public static int changeMask2Int(String mask) {
        if (mask == null) {
            return 0;
        }
        mask = mask.trim();
        // A number is taken as a prefix length as it stands.
        if (Utils.isNumeric(mask)) {
            return Integer.parseInt(mask);
        }
        int count = 0;
        for (String part : mask.split("\\.")) {
            count += Integer.bitCount(Integer.parseInt(part.trim()) & 0xff);
        }
        return count;
    }

    private static long[] ipv4CidrBounds(String cidr) throws UnknownHostException {
        String[] parts = cidr.trim().split("/");
        long ip = getIP(InetAddress.getByName(parts[0].trim()));
        // No suffix means a single host (/32).
        int prefix = parts.length > 1 ? changeMask2Int(parts[1]) : 32;
        // The top prefix bits set: /24 gives 0xFFFFFF00, /0 gives 0, which spans all addresses.
        long mask = prefix == 0 ? 0L : (0xffffffffL << (32 - prefix)) & 0xffffffffL;
        long min = ip & mask;
        long max = min | (~mask & 0xffffffffL);
        return new long[] { min, max };
    }

    /**
     * The first (network) address of an IPv4 CIDR ("192.168.1.0/24" or "192.168.1.0/255.255.255.0").
     */
    public static String getMinIpByCidr(String cidr) {
        try {
            // A bad CIDR gives null and a log line instead of an exception.
            return toIP(ipv4CidrBounds(cidr)[0]).getHostAddress();
        } catch (Exception e) {
            log.error("getMinIpByCidr({}) failed -{}", cidr, e.getMessage());
            return null;
        }
    }

    /**
     * The last (broadcast) address of an IPv4 CIDR.
     */
    public static String getMaxIpByCidr(String cidr) {
        try {
            return toIP(ipv4CidrBounds(cidr)[1]).getHostAddress();
        } catch (Exception e) {
            log.error("getMaxIpByCidr({}) failed -{}", cidr, e.getMessage());
            return null;
        }
    }

    /**
     * The first (type 0) or last (type 1) address of an IPv6 CIDR.
     */
    public static String getIpv6MinOrMaxIp(String cidr, int type) {
        try {
            String[] parts = cidr.trim().split("/");
            BigInteger ip = getIPV6(parts[0]);
            // No suffix means one address (/128).
            int prefix = parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 128;
            // For /64, hostMask has the low 64 bits set; the first address clears them and the
            // last sets them.
            BigInteger hostMask = BigInteger.ONE.shiftLeft(128 - prefix).subtract(BigInteger.ONE);
            BigInteger netMask = IPV6_MASK.xor(hostMask);
            BigInteger min = ip.and(netMask);
            // 2001:db8::5/64 gives 2001:DB8:: for type 0 and 2001:DB8::FFFF:FFFF:FFFF:FFFF for any
            // other type.
            return bigIntToString(type == 0 ? min : min.or(hostMask));
        } catch (Exception e) {
            log.error("getIpv6MinOrMaxIp({}) failed -{}", cidr, e.getMessage());
            return null;
        }
    }

    /**
     * Every IPv4 address from start to end, both included.
     */
    public static List<String> transferToIpList(String startIp, String endIp) {
        List<String> rs = new ArrayList<>();
        try {
            // When start is after end the list is empty; on a bad address it holds what was added
            // before the failure.
            long start = getIP(InetAddress.getByName(startIp.trim()));
            long end = getIP(InetAddress.getByName(endIp.trim()));
            for (long ip = start; ip <= end; ip++) {
                rs.add(toIP(ip).getHostAddress());
            }
        } catch (Exception e) {
            log.error("transferToIpList({}, {}) failed -{}", startIp, endIp, e.getMessage());
        }
        return rs;
    }

    /**
     * Every address that the ranges of a discovery scope cover (single IPs, ranges and subnets).
     */
    public static List<String> getDiscoveryScopeIPs(DiscoveryScope scope) {
        List<String> rs = new ArrayList<>();
        if (scope == null || Utils.isEmpty(scope.getDiscoveryRanges())) {
            return rs;
        }
        for (DiscoveryRange range : scope.getDiscoveryRanges()) {
            // rangeBounds throws IllegalArgumentException on an invalid address; ranges without
            // addresses give null and are skipped.
            BigInteger[] bounds = rangeBounds(range);
            if (bounds == null) {
                continue;
            }
            boolean v6 = isV6(range);
            // Every number between the bounds becomes a string, both bounds included.
            for (BigInteger ip = bounds[0]; ip.compareTo(bounds[1]) <= 0; ip = ip.add(BigInteger.ONE)) {
                try {
                    // IPv6 numbers go through bigIntToString, so mapped addresses come back
                    // dotted; IPv4 numbers fit in a long.
                    rs.add(v6 ? bigIntToString(ip) : toIP(ip.longValue()).getHostAddress());
                } catch (UnknownHostException e) {
                    log.error("getDiscoveryScopeIPs: {} -{}", ip, e.getMessage());
                }
            }
        }
        return rs;
    }

    /**
     * The name of an IP protocol number (1 ICMP, 6 TCP, 17 UDP ...); other numbers as text.
     */
    public static String generateProtocol(int protocol) {
        switch (protocol) {
            case 1:
                return "ICMP";
            case 2:
                return "IGMP";
            case 6:
                return "TCP";
            case 17:
                return "UDP";
            case 41:
                return "IPv6";
            case 47:
                return "GRE";
            case 50:
                return "ESP";
            case 51:
                return "AH";
            case 58:
                return "ICMPv6";
            case 89:
                return "OSPF";
            case 132:
                return "SCTP";
            default:
                return String.valueOf(protocol);
        }
    }

    /**
     * A sort key for an address: its 128 bits as 32 hex digits (an IPv4 address as the IPv4-mapped
     * IPv6 address), so that text order is address order. Anything else is returned as it is.
     */
    public static String formatIp2Ipv6NoColon(String ip) {
        if (Utils.isEmpty(ip)) {
            return ip;
        }
        if (!isIPAddress(ip) && !isIPV6Address(ip)) {
            return ip;
        }
        String hex = getIPV6(ip).toString(16).toUpperCase(Locale.ROOT);
        StringBuilder sb = new StringBuilder();
        // Leading zeros pad every key to 32 digits, which keeps text order equal to number order.
        for (int i = hex.length(); i < 32; i++) {
            sb.append('0');
        }
        return sb.append(hex).toString();
    }

    /**
     * "2001:db8::1" to "2001:0DB8:0000:0000:0000:0000:0000:0001". Other text is returned as it is.
     */
    public static String parseAbbreviationToFullIPv6(String ip) {
        if (!isIPV6Address(ip)) {
            return ip;
        }
        String hex = getIPV6(ip).toString(16).toUpperCase(Locale.ROOT);
        StringBuilder full = new StringBuilder();
        for (int i = hex.length(); i < 32; i++) {
            full.append('0');
        }
        full.append(hex);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            if (i > 0) {
                sb.append(':');
            }
            // Four hex digits per group, with colons between.
            sb.append(full, i * 4, i * 4 + 4);
        }
        return sb.toString();
    }

    /**
     * "2001:0DB8:0000:0000:0000:0000:0000:0001" to "2001:DB8::1". Other text is returned as it is.
     */
    public static String parseFullIPv6ToAbbreviation(String ip) {
        if (!isIPV6Address(ip)) {
            return ip;
        }
        try {
            // Goes through the number and back, which drops leading zeros and picks the "::" run.
            return bigIntToString(getIPV6(ip));
        } catch (UnknownHostException e) {
            return ip;
        }
    }

    // ---------------------------------------------------------------- discovery ranges

    private static boolean isV6(DiscoveryRange range) {
        // An explicit ipProtocol decides; only without it is the first present address field
        // tested.
        if (!Utils.isEmpty(range.getIpProtocol())) {
            return "ipv6".equalsIgnoreCase(range.getIpProtocol());
        }
        // Only the start of a range and the address part of a CIDR are looked at.
        String sample = range.getIp() != null ? range.getIp()
                : range.getIpRange() != null ? range.getIpRange().getStartIp()
                : range.getCidr() != null ? range.getCidr().split("/")[0] : range.getValue();
        return isIPV6Address(sample);
    }

    private static BigInteger toNumber(String ip, boolean v6) throws UnknownHostException {
        if (v6) {
            // Checked before parsing, so bad text fails here and never reaches a name lookup.
            if (!isIPV6Address(ip)) {
                throw new UnknownHostException(ip);
            }
            return getIPV6(ip);
        }
        if (!isIPAddress(ip)) {
            throw new UnknownHostException(ip);
        }
        return BigInteger.valueOf(getIP(InetAddress.getByName(ip.trim())));
    }

    /**
     * First and last address (as numbers) of a range, or null for a range without addresses
     * (a csv file range).
     */
    private static BigInteger[] rangeBounds(DiscoveryRange range) {
        boolean v6 = isV6(range);
        try {
            // Fields are tried in this order, so a range with both ip and cidr counts as the
            // single ip.
            if (!Utils.isEmpty(range.getIp())) {
                BigInteger ip = toNumber(range.getIp(), v6);
                return new BigInteger[] { ip, ip };
            }
            if (range.getIpRange() != null) {
                return new BigInteger[] { toNumber(range.getIpRange().getStartIp(), v6),
                        toNumber(range.getIpRange().getEndIp(), v6) };
            }
            if (!Utils.isEmpty(range.getCidr())) {
                String cidr = range.getCidr();
                if (v6) {
                    // IPv6 bounds go through the text form and back to numbers.
                    return new BigInteger[] { getIPV6(getIpv6MinOrMaxIp(cidr, 0)),
                            getIPV6(getIpv6MinOrMaxIp(cidr, 1)) };
                }
                long[] b = ipv4CidrBounds(cidr);
                return new BigInteger[] { BigInteger.valueOf(b[0]), BigInteger.valueOf(b[1]) };
            }
        } catch (UnknownHostException e) {
            // A bad address becomes an unchecked exception, which reaches the callers of
            // getDiscoveryScopeIPs, checkDiscoveryIpRange and checkIpRangeCrossRepetition.
            throw new IllegalArgumentException("Illegal IP: " + e.getMessage(), e);
        }
        // No ip, ipRange or cidr: nothing to bound.
        return null;
    }

    /**
     * Fills ip, ipRange or cidr (and ipProtocol) of each range from its type and value: "ip" an
     * address, "ipRange" "start~end" (or "start-end"), "subnet" "address/prefix" or
     * "address/mask" (a mask becomes a prefix length). Fails on a value that does not fit its type.
     */
    public static Result<Void> discoveryValue2Range(DiscoveryInput input) {
        if (input == null || input.getDiscoveryScope() == null
                || Utils.isEmpty(input.getDiscoveryScope().getDiscoveryRanges())) {
            return Utils.success(null);
        }
        for (DiscoveryRange range : input.getDiscoveryScope().getDiscoveryRanges()) {
            String type = range.getType();
            String value = range.getValue() == null ? null : range.getValue().trim();
            if (RangeTypeEnum.IP.getValue().equalsIgnoreCase(type)) {
                // An ip already set is kept, and value is then ignored.
                if (Utils.isEmpty(range.getIp())) {
                    range.setIp(value);
                }
                if (!isIPAddress(range.getIp()) && !isIPV6Address(range.getIp())) {
                    return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Illegal IP: " + range.getIp());
                }
                setProtocol(range, range.getIp());
            } else if (RangeTypeEnum.IP_RANGE.getValue().equalsIgnoreCase(type)) {
                if (range.getIpRange() == null) {
                    if (Utils.isEmpty(value)) {
                        return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Empty IP range");
                    }
                    String[] se = value.contains("~") ? value.split("~")
                            : isIPV6Address(value.split("-")[0].trim()) ? new String[] { value } : value.split("-");
                    if (se.length != 2) {
                        return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Illegal IP range: " + value);
                    }
                    range.setIpRange(new IpRange(se[0].trim(), se[1].trim()));
                }
                String start = range.getIpRange().getStartIp();
                String end = range.getIpRange().getEndIp();
                // Both ends must be of one family; mixing IPv4 and IPv6 fails.
                boolean v4 = isIPAddress(start) && isIPAddress(end);
                boolean v6 = isIPV6Address(start) && isIPV6Address(end);
                if (!v4 && !v6) {
                    return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Illegal IP range: " + start + "~" + end);
                }
                setProtocol(range, start);
            } else if (RangeTypeEnum.SUBNET.getValue().equalsIgnoreCase(type)) {
                String cidr = Utils.isEmpty(range.getCidr()) ? value : range.getCidr();
                if (Utils.isEmpty(cidr) || !cidr.contains("/")) {
                    return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Illegal subnet: " + cidr);
                }
                // Address and mask are split at the first "/".
                String address = cidr.substring(0, cidr.indexOf('/')).trim();
                String mask = cidr.substring(cidr.indexOf('/') + 1).trim();
                if (isIPAddress(address)) {
                    if (!isIPAddress(mask) && !(Utils.isNumeric(mask) && Integer.parseInt(mask) >= 0
                            && Integer.parseInt(mask) <= 32)) {
                        return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Illegal subnet: " + cidr);
                    }
                    range.setCidr(address + "/" + changeMask2Int(mask));
                } else if (isIPV6Address(address)) {
                    // IPv6 takes only a prefix length 0..128.
                    if (!Utils.isNumeric(mask) || Integer.parseInt(mask) < 0 || Integer.parseInt(mask) > 128) {
                        return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Illegal subnet: " + cidr);
                    }
                    range.setCidr(address + "/" + Integer.parseInt(mask));
                } else {
                    return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "Illegal subnet: " + cidr);
                }
                setProtocol(range, address);
            }
        }
        return Utils.success(null);
    }

    private static void setProtocol(DiscoveryRange range, String ip) {
        // An ipProtocol set by the caller is kept as it is.
        if (Utils.isEmpty(range.getIpProtocol())) {
            range.setIpProtocol(isIPV6Address(ip) ? "ipv6" : "ipv4");
        }
    }

    /**
     * The number of addresses that the discovery ranges cover. Fails ("network.ip.error") when a
     * range ends before it starts, and ("network.ip.count.exceed", with the limit as parameter)
     * when they cover more than MAX_DISCOVERY_IP_COUNT. Throws on an address that is not one.
     */
    public static Result<Integer> checkDiscoveryIpRange(DiscoveryInput input) {
        // BigInteger because a single IPv6 range can hold more addresses than a long can count.
        BigInteger total = BigInteger.ZERO;
        if (input != null && input.getDiscoveryScope() != null
                && !Utils.isEmpty(input.getDiscoveryScope().getDiscoveryRanges())) {
            for (DiscoveryRange range : input.getDiscoveryScope().getDiscoveryRanges()) {
                BigInteger[] bounds = rangeBounds(range);
                if (bounds == null) {
                    continue;
                }
                if (bounds[1].compareTo(bounds[0]) < 0) {
                    return Utils.failed(DViewError.ErrorTag.INVALID_VALUE, "The end IP is less than the start IP.",
                            "network.ip.error", null);
                }
                total = total.add(bounds[1].subtract(bounds[0]).add(BigInteger.ONE));
            }
        }
        if (total.compareTo(BigInteger.valueOf(MAX_DISCOVERY_IP_COUNT)) > 0) {
            return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                    "The number of IPs exceeds " + MAX_DISCOVERY_IP_COUNT + ".", "network.ip.count.exceed",
                    Collections.singletonList(String.valueOf(MAX_DISCOVERY_IP_COUNT)));
        }
        // intValue loses nothing here, since total is at most 65535.
        return Utils.success(total.intValue());
    }

    /**
     * Fails ("network.ip.range.cross", with the two ranges as parameters) when two ranges share an
     * address. With checkAll every pair is compared; without it only the first range against the
     * others (a range of another network against the ranges of this one).
     */
    public static Result<Void> checkIpRangeCrossRepetition(DiscoveryInput input, boolean checkAll) {
        if (input == null || input.getDiscoveryScope() == null
                || Utils.isEmpty(input.getDiscoveryScope().getDiscoveryRanges())) {
            return Utils.success(null);
        }
        List<DiscoveryRange> ranges = input.getDiscoveryScope().getDiscoveryRanges();
        // With checkAll false the outer loop runs once, for the first range.
        int outer = checkAll ? ranges.size() : Math.min(1, ranges.size());
        for (int i = 0; i < outer; i++) {
            BigInteger[] a = rangeBounds(ranges.get(i));
            if (a == null) {
                continue;
            }
            for (int j = i + 1; j < ranges.size(); j++) {
                BigInteger[] b = rangeBounds(ranges.get(j));
                if (b == null || isV6(ranges.get(i)) != isV6(ranges.get(j))) {
                    continue;
                }
                if (a[0].compareTo(b[1]) <= 0 && b[0].compareTo(a[1]) <= 0) {
                    List<String> parameters = new ArrayList<>();
                    parameters.add(describe(ranges.get(i)));
                    parameters.add(describe(ranges.get(j)));
                    return Utils.failed(DViewError.ErrorTag.INVALID_VALUE,
                            "IP ranges overlap: " + parameters.get(0) + ", " + parameters.get(1),
                            "network.ip.range.cross", parameters);
                }
            }
        }
        return Utils.success(null);
    }

    /**
     * Text for messages, taken from fields in the same order that rangeBounds uses.
     */
    private static String describe(DiscoveryRange range) {
        if (!Utils.isEmpty(range.getIp())) {
            return range.getIp();
        }
        if (range.getIpRange() != null) {
            return range.getIpRange().getStartIp() + "~" + range.getIpRange().getEndIp();
        }
        if (!Utils.isEmpty(range.getCidr())) {
            return range.getCidr();
        }
        return range.getValue();
    }
}
