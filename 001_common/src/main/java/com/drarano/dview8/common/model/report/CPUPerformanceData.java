/*
 * Holds one CPU utilization sample for a device, keeping its time and utilization as strings.
 * Samples sort by parsing the time text.
 */
package com.drarano.dview8.common.model.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import lombok.Data;

@Data
public class CPUPerformanceData implements Comparable<CPUPerformanceData> {
	private String deviceIP;
	private String deviceType;
	private String systemName;
	private String site;
	private String network;
	private String time;
	private String cpuUtilization;

	// Orders by time, newest first; unparsable times compare as equal.
	@Override
	public int compareTo(CPUPerformanceData o) {
        // A time must match this pattern to parse, such as 2000-01-01 09:00:00.
        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
        try {
            Date d1 = formatter.parse(o.getTime());
            Date d2 = formatter.parse(time);
            // The other time goes first, so 10:00 here against 09:00 there gives a negative
            // result, which puts this one first.
            return Long.compare(d1.getTime(), d2.getTime());
        } catch (ParseException e) {
            return 0;
        }
    }
}
