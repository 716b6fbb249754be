/*
 * Holds one outbound packets-per-second sample for a device interface, and sorts samples by their
 * date string.
 */
package com.drarano.dview8.common.model.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Data;

@Data
public class InterfaceOutPpsData implements Comparable<InterfaceOutPpsData> {
    private String deviceIP;
    private String deviceMAC;
    private int ifIndex;
    private String date;
    private double ifOutPps;

    @Override
    public int compareTo(InterfaceOutPpsData o) {
        // Both dates must match this pattern, and the argument is parsed first, so later
        // timestamps sort before earlier ones.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = formatter.parse(o.getDate());
            Date d2 = formatter.parse(this.date);
            return Long.compare(d1.getTime(), d2.getTime());
        } catch (ParseException e) {

        }
        // Reached when either date fails to parse, so such pairs compare as equal.
        return 0;
    }
}
