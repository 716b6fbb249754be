/*
 * Static, stateless string helpers. They cover padding ints to fixed-width binary, hex conversion,
 * joining and splitting lists, expanding compressed IPv6 text, MD5 hex digests, percent-style
 * escaping, bean-to-map copying and reading local MAC addresses. One group parses dot-separated
 * decimal strings: it tokenizes on "." and reads tokens counted back from the end, producing a
 * MAC, an IPv4 address or a single token. Each parser in that group catches any Throwable, logs it
 * through the shared logger and returns null. The only internal calls are int2HexStr using reverse
 * and getMACs() delegating to getMACs(Set), so the methods can be called in any order.
 */
package com.drarano.dview8.common.utils;

import com.google.common.collect.Lists;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.cglib.beans.BeanMap;

public class StringUtils {


    /**
     * Only the dotted-string parsers and toUtf8Str write to it; the other methods print or
     * silently swallow their exceptions.
     */
    private static final Logger log = LoggerFactory.getLogger(StringUtils.class);
     /**
     * 输入一个 int 型的数字，返回二进制的 8 位字符
     */
    public static String toEightBinaryString(int from) {
        // Negative input already yields 32 digits and values above 255 yield more than 8, so
        // padding only lengthens and never truncates; e.g. 5 gives "101", padded to "00000101".
        String to = Integer.toBinaryString(from);
        while (to.length() < 8) {
            to = "0" + to;
        }
        return to;
    }

    /**
     * 输入一个 int 型的数字，返回二进制的 16 位字符
     */
    public static String toTwoBinaryString(int from) {
        // Same left-padding as toEightBinaryString but to 16 digits, e.g. 5 becomes
        // "0000000000000101".
        String to = Integer.toBinaryString(from);
        while (to.length() < 16) {
            to = "0" + to;
        }
        return to;
    }

    /**
     * 输入一个 int 型的数字，返回十六进制的字符串
     */
    public static String toSixteenBinaryString(int from) {
        // Zero and negative inputs skip the loop and return "0".
        String to = "0";
        if (from>0){
            to = "";
            int quotient;
            // Digits come out least significant first and are prepended, lowercase for 10-15; e.g.
            // 255 gives remainder 15 ('f'), then 15 ('f'), then from reaches 0, returning "ff".
            while (from!=0) {
                int digit = from % 16;
                if (digit>=0 && digit<10) {
                    to = String.valueOf((char) (digit+'0')) + to;
                }else {
                    to = String.valueOf((char) (digit+'a'-10)) + to;
                }
                quotient = from / 16;
                from = quotient;
            }
        }
        return to;
    }


    /**
     * 去掉List中重复项
     */
    public static List<String> removeDuplications(List<String> listValue) {
        List<String> out = new ArrayList<String>();
        // Deduplication goes through a HashSet, so the returned order is not the input order.
        Set<String> remover = new HashSet<String>();
        for (String v : listValue) {
            remover.add(v);
        }
        out.addAll(remover);
        return out;
    }

    /**
     * 以“，”为分割List变成字符串
     */
    public static String toString(List<String> listValue) {
        return String.join(",", listValue);
    }

    /**
     * 字符串变成以“，”为分割的List
     */
    public static List<String> toList(String value) {
        // split takes a regular expression and drops trailing empty strings, so "a,b,," gives [a,
        // b]; the list from Arrays.asList is fixed-size, so add or remove throws.
        return Arrays.asList(value.split(","));
    }

    /**
     * 以自定义分割符List变成字符串
     */
    public static String toString(List<String> listValue, String delimiter) {
        return String.join(delimiter, listValue);
    }

    /**
     * 字符串变成以自定义分割符为分割的List
     */
    public static List<String> toList(String value, String delimiter) {
        // The delimiter is read as a regular expression, so characters such as "." or "|" must be
        // escaped to split literally.
        return Arrays.asList(value.split(delimiter));
    }

    /**
     * 处理IPv6地址
     */
    public static String getIpv6(String ip) {
        // split drops trailing empty strings, so a trailing "::" leaves no empty token and is
        // handled by the padding after the loop.
        String[] strSplit = ip.split(":");
        StringBuffer out = new StringBuffer();
        int ipLength = strSplit.length;
        boolean bool = false;
        for (int i = 0; i < ipLength; i++) {
            // An empty token marks "::"; in the middle it expands to 9 - ipLength zero groups so
            // the total reaches eight, e.g. "fe80::1" splits into 3 tokens and gets 6 "0:" groups,
            // giving "fe80:0:0:0:0:0:0:1".
            if (Utils.isEmpty(strSplit[i])) {
                if (i > 0) {
                    for (int j = 0; j <= 8 - ipLength; j++) {
                        out.append("0:");
                    }
                } else {
                    // A leading "::" yields two empty tokens: this one adds a single group and the
                    // next adds the rest, so "::1" becomes "0:0:0:0:0:0:0:1".
                    out.append("0:");
                }
                bool = true;
            } else {
                out.append(strSplit[i]);
                if (i < ipLength - 1) {
                    out.append(":");
                }
            }
        }
        // No empty token but fewer than eight groups means "::" was at the end; ":0" is appended 8
        // - ipLength times, e.g. "fe80::" becomes "fe80:0:0:0:0:0:0:0".
        if(!bool && ipLength!= 8 ){
            for (int j = 0; j <= 8 - ipLength-1; j++) {
                out.append(":0");
            }
        }
        return out.toString();
    }


    /**
     * 对 字符串 进行 32 位 MD5 加密
     *
     * @param plainText 要加密的文本
     */
    public static String encryption(String plainText) {
        // Stays empty if MD5 is unavailable, so callers get "" rather than an exception.
        String re_md5 = new String();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // getBytes() uses the platform default charset, so non-ASCII input can hash
            // differently on machines with different defaults.
            md.update(plainText.getBytes());
            byte b[] = md.digest();

            int i;
            StringBuffer buf = new StringBuffer("");
            for (int offset = 0; offset < b.length; offset++) {
                // Bytes are signed; adding 256 maps them to 0-255, and values below 16 get a
                // leading zero, so each byte yields two lowercase hex digits and the result is 32
                // characters.
                i = b[offset];
                if (i < 0)
                    i += 256;
                if (i < 16)
                    buf.append("0");
                buf.append(Integer.toHexString(i));
            }
            re_md5 = buf.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return re_md5;
    }

    /**
     * 功    能：十进制转MAC
     */
    public static String getDECIndex2MAC(String fdbAddress) {
        String ethMac;
        try {
            List<String> fdbCellList = Lists.newArrayList();
            // StringTokenizer skips empty tokens, so "1..2" gives two tokens; a null address
            // throws and is caught below, returning null.
            StringTokenizer st1 = new StringTokenizer(fdbAddress, ".", false);
            while (st1.hasMoreElements()) {
                fdbCellList.add(st1.nextToken());
            }
            ethMac = "";
            int size = fdbCellList.size();
            if (size < 6) {
                return null;
            }
            // Reads the last six tokens from the end backwards and prepends each, so output keeps
            // input order, e.g. "3.0.17.34.51.68.85" gives "00:11:22:33:44:55".
            for (int i = 0; i < 6; i++) {
                String strEle = fdbCellList.get(size - i - 1);
                Integer intEle = Integer.valueOf(strEle).intValue();
                String hexEle = Integer.toHexString(intEle);
                // Only one zero is ever added, so values above 255 give three or more hex digits;
                // non-numeric tokens throw NumberFormatException and end in null.
                if (hexEle.length() == 1) {
                    hexEle = "0" + hexEle;
                }
                if (i == 0) {
                    ethMac = hexEle;
                } else {
                    ethMac = hexEle + ":" + ethMac;
                }
            }
        } catch (Throwable e) {
            log.error("getMacByFdbString() meet exception. -{}", e.getMessage());
            return null;
        }
        return ethMac;
    }

    /**
     * Like getDECIndex2MAC but skips the last two tokens and converts the six before them, e.g.
     * "0.17.34.51.68.85.9.1" gives "00:11:22:33:44:55"; with six or seven tokens the index goes
     * negative, and the caught exception returns null.
     */
    public static String get8_2DECIndex2MAC(String fdbAddress) {
        String ethMac;
        try {
            List<String> fdbCellList = Lists.newArrayList();
            StringTokenizer st1 = new StringTokenizer(fdbAddress, ".", false);
            while (st1.hasMoreElements()) {
                fdbCellList.add(st1.nextToken());
            }
            ethMac = "";
            int size = fdbCellList.size();
            if (size < 6) {
                return null;
            }
            // The first element (i == 2) starts the string; every later one is prepended with ":".
            for (int i = 2; i < 8; i++) {
                String strEle = fdbCellList.get(size - i - 1);
                Integer intEle = Integer.valueOf(strEle).intValue();
                String hexEle = Integer.toHexString(intEle);
                if (hexEle.length() == 1) {
                    hexEle = "0" + hexEle;
                }
                if (i == 2) {
                    ethMac = hexEle;
                } else {
                    ethMac = hexEle + ":" + ethMac;
                }
            }
        } catch (Throwable e) {
            log.error("getMacByFdbString() meet exception. -{}", e.getMessage());
            return null;
        }
        return ethMac;
    }

    /**
     * Skips only the last token and converts the six before it; exactly six tokens reach index -1,
     * and the caught exception returns null.
     */
    public static String get7_1DECIndex2MAC(String fdbAddress) {
        String ethMac;
        try {
            List<String> fdbCellList = Lists.newArrayList();
            StringTokenizer st1 = new StringTokenizer(fdbAddress, ".", false);
            while (st1.hasMoreElements()) {
                fdbCellList.add(st1.nextToken());
            }
            ethMac = "";
            int size = fdbCellList.size();
            if (size < 6) {
                return null;
            }
            for (int i = 1; i < 7; i++) {
                String strEle = fdbCellList.get(size - i - 1);
                Integer intEle = Integer.valueOf(strEle).intValue();
                String hexEle = Integer.toHexString(intEle);
                if (hexEle.length() == 1) {
                    hexEle = "0" + hexEle;
                }
                if (i == 1) {
                    ethMac = hexEle;
                } else {
                    ethMac = hexEle + ":" + ethMac;
                }
            }
        } catch (Throwable e) {
            log.error("getMacByFdbString() meet exception. -{}", e.getMessage());
            return null;
        }
        return ethMac;
    }

    public static String getOidLastIndex(String fdbAddress) {
        String oidIndex = "";
        try {
            List<String> cellList = Lists.newArrayList();
            StringTokenizer st1 = new StringTokenizer(fdbAddress, ".", false);
            while (st1.hasMoreElements()) {
                cellList.add(st1.nextToken());
            }

            int size = cellList.size();
            if (size < 1) {
                return null;
            }
            for (int i = 0; i < 1; i++) {
                String strEle = cellList.get(size -i - 1);
                oidIndex = strEle;
            }
        } catch (Throwable e) {
            log.error("getOidIndex() meet exception. -{}", e.getMessage());
            return null;
        }
        return oidIndex;
    }

    public static String getOid2_1Index(String fdbAddress) {
        String oidIndex = "";
        try {
            List<String> cellList = Lists.newArrayList();
            StringTokenizer st1 = new StringTokenizer(fdbAddress, ".", false);
            while (st1.hasMoreElements()) {
                cellList.add(st1.nextToken());
            }

            int size = cellList.size();
            if (size < 1) {
                return null;
            }
            for (int i = 1; i < 2; i++) {
                String strEle = cellList.get(size -i - 1);
                oidIndex = strEle;
            }
        } catch (Throwable e) {
            log.error("getOidIndex() meet exception. -{}", e.getMessage());
            return null;
        }
        return oidIndex;
    }
    /**
     * 功    能：根据oid中的DEC字符串获取IP地址。
     */
    public static String getIpAddressIndex(String fdbAddress) {
        String ipAddress;
        try {
            List<String> fdbCellList = Lists.newArrayList();
            StringTokenizer st1 = new StringTokenizer(fdbAddress, ".", false);
            while (st1.hasMoreElements()) {
                fdbCellList.add(st1.nextToken());
            }
            ipAddress = "";
            int size = fdbCellList.size();
            if (size < 6) {
                return null;
            }
            // Tokens are copied as they are, not checked as 0-255 octets, and prepended with "."
            // so the original order is kept.
            for (int i = 0; i < 4; i++) {
                String strEle = fdbCellList.get(size - i - 1);
                if (i == 0) {
                    ipAddress = strEle;
                } else {
                    ipAddress = strEle + "." + ipAddress;
                }
            }
        } catch (Throwable e) {
            log.error("getIpAddressIndex() meet exception. -{}", e.getMessage());
            return null;
        }
        return ipAddress;
    }

    /**
     * 取mac
     */
    public static String getMAC() {
        try {
            // The set from getPhysicalNICs is tried first; if it is null or yields no MACs, the
            // code falls back to getALLPhysicalNICs.
            Set<NetworkInterface> rs = NetworkUtil.getPhysicalNICs();
            List<String> tmpMacList = new ArrayList<String>();
            if (rs != null) {
                tmpMacList = NetworkUtil.getMac(rs);
            }

            if (tmpMacList == null || tmpMacList.size() < 1) {
                rs = NetworkUtil.getALLPhysicalNICs();
                tmpMacList = NetworkUtil.getMac(rs);
            }

            // One value is chosen from the list by NetworkUtil.getMinStringMAC; an empty list or
            // any exception gives null.
            return !Utils.isEmpty(tmpMacList) ? NetworkUtil.getMinStringMAC(tmpMacList) : null;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * 获取MAC
     */
    public static List<String> getMACs(Set<NetworkInterface> rs) {
        // A null or empty set returns null rather than an empty list, as does any exception while
        // reading interfaces.
        if (rs != null && rs.size() > 0) {
            try {
                StringBuilder sb = new StringBuilder();
                ArrayList<String> tmpMacList = new ArrayList<String>();
                for (NetworkInterface iface : rs) {
                    List<InterfaceAddress> addrs = iface.getInterfaceAddresses();
                    for (InterfaceAddress addr : addrs) {
                        InetAddress ip = addr.getAddress();
                        // Each address is mapped back to the interface that owns it; addresses
                        // with no owning interface, or interfaces without a hardware address, are
                        // skipped.
                        NetworkInterface network = NetworkInterface.getByInetAddress(ip);
                        if (network == null) {
                            continue;
                        }

                        byte[] mac = network.getHardwareAddress();

                        if (mac == null) {
                            continue;
                        }

                        // The builder is reused across addresses, so it must be emptied before
                        // each MAC is written.
                        sb.delete(0, sb.length());//清除上一次的数据
                        for (int i = 0; i < mac.length; i++) {
                            // %02X prints a negative byte as its unsigned value, giving
                            // hyphen-separated uppercase strings like "00-1A-2B-3C-4D-5E", a form
                            // stringIsMac does not accept.
                            sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
                        }
                        tmpMacList.add(sb.toString());
                    }
                }

                // An interface with several addresses adds its MAC once per address; distinct
                // removes those repeats before Utils.isValidMAC filters the rest.
                return tmpMacList.stream().distinct().filter(t -> Utils.isValidMAC(t)).collect(Collectors.toList());
            } catch (Exception ex) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * 取mac
     */
    public static List<String> getMACs() {
        try {
            // Unlike getMAC, this uses only the full interface set and returns every valid MAC
            // rather than one.
            Set<NetworkInterface> rs = NetworkUtil.getALLPhysicalNICs();
            return getMACs(rs);
        } catch (Exception ex) {
            return null;
        }
    }

    public static String reverse(String s) {
        String r = "";
        for (int i = s.length() - 1; i >= 0; i--) {
            char ch = s.charAt(i);
            r += ch;
        }
        return r;
    }

    public static String int2HexStr(int n) {
        String hex = "";
        char ch;
        int temp;
        if (n == 0) {
            return "0";
        }
        // Digits are collected least significant first and reversed at the end; the loop stops
        // once n is below 10 because that remainder is one decimal digit. Trace 26: 26 % 16 = 10
        // gives 'A', n becomes 1, "1" is appended, and "A1" reverses to "1A".
        while (n >= 10) {
            temp = n % 16;
            n = n / 16;
            if (temp < 10) {
                hex += temp;
            } else {
                // 65 is 'A', so 10-15 become uppercase 'A'-'F', unlike the lowercase output of
                // toSixteenBinaryString.
                ch = (char) (65 + temp - 10);
                hex += ch;
            }
        }
        if (n != 0)
            hex += n;
        hex = StringUtils.reverse(hex);
        return hex;
    }

    public static String getEnOper(String oper) {
        // Calling equalsIgnoreCase on the literal lets a null operator fall through; any unmatched
        // value, null included, is returned unchanged.
        if ("<".equalsIgnoreCase(oper)) {
            oper = "lt";
        } else if ("<=".equalsIgnoreCase(oper)) {
            oper = "lte";
        } else if (">".equalsIgnoreCase(oper)) {
            oper = "gt";
        } else if (">=".equalsIgnoreCase(oper)) {
            oper = "gte";
        }
        return oper;
    }

    /**
     * 字符串转化为utf8字符串
     */
    public static String toUtf8Str(String value) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Chars 0-255 are kept literally; only higher chars are percent-encoded, so "é" stays
            // as is while "中" becomes "%E4%B8%AD".
            if (c >= 0 && c <= 255) {
                sb.append(c);
            } else {
                byte[] b;
                try {
                    b = Character.toString(c).getBytes("utf-8");
                } catch (Exception ex) {
                    log.error("error", ex);
                    b = new byte[0];
                }
                // Every byte of a multi-byte UTF-8 sequence is at least 0x80, so after adding 256
                // to the signed value each gives exactly two uppercase hex digits.
                for (int j = 0; j < b.length; j++) {
                    int k = b[j];
                    if (k < 0) {
                        k += 256;
                    }
                    sb.append("%" + Integer.toHexString(k).toUpperCase());
                }
            }
        }
        return sb.toString();
    }


    /**
     * bean转map
     */
    public static Map<String, Object> bean2Map(Object t) {
        Map<String, Object> map = null;
        // A null bean returns null rather than an empty map.
        if (t == null) {
            return map;
        }
        // cglib's BeanMap exposes the bean's properties; each value is read through its getter
        // when put, and blank property names are skipped.
        BeanMap beanMap = BeanMap.create(t);
        if (beanMap == null) {
            return map;
        }
        map = new HashMap<>();
        for (Object key : beanMap.keySet()) {
            if (key == null || key.toString().trim().isEmpty()) {
                continue;
            }
            map.put(key.toString(), beanMap.get(key));
        }
        return map;
    }

    /**
     * Wraps the id between fixed six-zero markers, e.g. "abc" becomes "000000-abc-000000"; a null
     * id is appended as the text "null".
     */
    public static String resetId(String id) {
        StringBuffer str = new StringBuffer();
        str.append("000000-");
        str.append(id);
        str.append("-000000");
        return str.toString();
    }

    public static boolean stringIsMac(String strMac){
        // Accepts exactly six colon-separated two-digit hex pairs in either case, e.g.
        // "00:1a:2B:3c:4D:5e", so getDECIndex2MAC output matches; a null argument throws.
        String trueMacAddress="^[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}+:[a-fA-F0-9]{2}$";
        if(strMac.matches(trueMacAddress)){
            return true;
        }
        return false;
    }


    /**
     * Joins device id and port index with "-", e.g. "dev1" and 3 give "dev1-3".
     */
    public static String getInterfaceId(String deviceId,int portIndex) {
        return deviceId + "-" + (portIndex);
    }

}
