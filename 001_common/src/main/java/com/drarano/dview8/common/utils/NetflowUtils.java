/*
 * Converts dotted IPv4 strings to and from their numeric form, and reads unsigned big-endian
 * integers from byte arrays; the static helpers share no state.
 */
package com.drarano.dview8.common.utils;

/**
 * @Description 数组，字符串处理类
 */
public abstract class NetflowUtils {

    public static long calIPtoLong(String ip){
        String[] ipseg = ip.split("\\.");
        long result = 0L;
        long i1 = Long.parseLong(ipseg[0]);
        long i2 = Long.parseLong(ipseg[1]);
        long i3 = Long.parseLong(ipseg[2]);
        long i4 = Long.parseLong(ipseg[3]);
        result = (i1<<24) + (i2<<16) + (i3<<8) +i4;
        return result;
    }

    public static String calLongToIp(long intIp) {
        String ipStr = "";
        ipStr = ipStr + String.valueOf((intIp >>> 24)) +".";
        ipStr = ipStr + String.valueOf((intIp & 0x00FFFFFF) >>> 16) +".";
        ipStr = ipStr + String.valueOf((intIp & 0x0000FFFF) >>> 8) +".";
        ipStr = ipStr + String.valueOf((intIp & 0x000000FF));
        return ipStr;
    }

    public static long byte2long(byte[] bytes, int off, int len) {
        long ret = 0;
        try {
            int done = off + len;
            for (int i = off; i < done; i++) {
                // Reads big-endian and masks each byte as unsigned, so {0x01, 0x02} gives 258.
                ret = ((ret << 8) & 0xffffffffffffff00L) + (bytes[i] & 0x0ff);
            }
        } catch (Exception e) {
            // out-of-range input: return what was read so far
        }
        return ret;
    }

    public static int int2long(byte[] bytes, int offset) {
        // Reads two bytes as an unsigned value from 0 to 65535; {0xFF, 0xFF} gives 65535.
        long l = NetflowUtils.byte2long(bytes,offset, 2);
        return (int)l;
    }

    /**
     * Keeps the sign, so (byte) 0xFF gives -1 and results run from -128 to 127.
     */
    public static Integer toInt(byte bt) {
        try {
            String string = String.valueOf(bt);
            return Integer.valueOf(string);
        } catch (Exception e) {}
        return null;
    }
}
