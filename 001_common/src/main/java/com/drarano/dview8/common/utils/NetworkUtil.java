package com.drarano.dview8.common.utils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class NetworkUtil {

    /**
     * The network interfaces that are up, not loopback, not virtual and have a hardware address.
     */
    public static Set<NetworkInterface> getPhysicalNICs() throws SocketException {
        Set<NetworkInterface> rs = new LinkedHashSet<>();
        for (NetworkInterface nic : getALLPhysicalNICs()) {
            // getALLPhysicalNICs has already dropped loopback interfaces and those without a
            // 6-byte address, so only the up and not-virtual checks are added here.
            if (nic.isUp() && !nic.isVirtual()) {
                rs.add(nic);
            }
        }
        return rs;
    }

    /**
     * Every network interface (up or not) that is not loopback and has a hardware address.
     */
    public static Set<NetworkInterface> getALLPhysicalNICs() throws SocketException {
        Set<NetworkInterface> rs = new LinkedHashSet<>();
        Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
        if (nics == null) {
            return rs;
        }
        for (NetworkInterface nic : Collections.list(nics)) {
            byte[] mac = nic.getHardwareAddress();
            // Interfaces with no hardware address, or one of any length other than 6 bytes, are
            // skipped.
            if (!nic.isLoopback() && mac != null && mac.length == 6) {
                rs.add(nic);
            }
        }
        return rs;
    }

    /**
     * The MAC addresses of the interfaces as upper-case hex pairs joined by "-".
     */
    public static List<String> getMac(Set<NetworkInterface> nics) throws SocketException {
        List<String> rs = new ArrayList<>();
        if (nics == null) {
            return rs;
        }
        for (NetworkInterface nic : nics) {
            byte[] mac = nic.getHardwareAddress();
            if (mac == null) {
                continue;
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < mac.length; i++) {
                // A negative byte prints as its unsigned value, e.g. {0x0A, (byte) 0xFF} gives
                // "0A-FF". No "-" follows the last pair.
                sb.append(String.format("%02X%s", mac[i], (i < mac.length - 1) ? "-" : ""));
            }
            String text = sb.toString();
            // A MAC seen twice is kept once, at its first position, so the list order follows the
            // interface order.
            if (Utils.isValidMAC(text) && !rs.contains(text)) {
                rs.add(text);
            }
        }
        return rs;
    }

    /**
     * The smallest MAC address in text order, so the same machine always gives the same one.
     */
    public static String getMinStringMAC(List<String> macs) {
        String min = null;
        for (String mac : macs) {
            // Null entries are skipped, and an empty list gives null. All entries share one
            // fixed-width upper-case format, so text order matches numeric order.
            if (mac != null && (min == null || mac.compareTo(min) < 0)) {
                min = mac;
            }
        }
        return min;
    }

    /**
     * When a discovery task of ipCount addresses expires: twice the time the probe waits for one
     * pass over that many addresses (90 s under 20, 180 s under 256, else 360 s), from now.
     */
    public static Date getExpireTime(Integer ipCount) {
        // A null count is taken as 0, which gives 90 s. Example: 300 addresses give 360 s, so the
        // task expires 720 s from now.
        int count = ipCount == null ? 0 : ipCount;
        long seconds = 360L;
        if (count < 256) {
            seconds = 180L;
        }
        // This check must come after the 256 check so that it overrides 180 with 90.
        if (count < 20) {
            seconds = 90L;
        }
        return new Date(System.currentTimeMillis() + 2 * seconds * 1000L);
    }
}
