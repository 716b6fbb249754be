/*
 * Runs the system route tracing command towards one destination and returns its output, either as
 * raw text or parsed into one result per hop. command builds the argument list from the
 * destination, hop limit and probe count, and picks traceroute or tracert by operating system. run
 * starts that command and collects its combined output lines. traceRt joins those lines as they
 * are, while traceRoute reads hop number, address and delays out of each numbered line. The probe
 * address set through setProbeIp only affects the Linux command.
 */
package com.drarano.dview8.common.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.drarano.dview8.common.model.maintenance.TraceRouteResult;

/**
 * Trace route with the system command: traceroute on Linux (from the probe's address when one is
 * set), tracert on Windows.
 */
public class TraceRt {

    private static final Logger log = LoggerFactory.getLogger(TraceRt.class);

    private static final int DEFAULT_HOPS = 30;
    private static final int DEFAULT_TIMES = 3;
    /**
     * A hop line starts with its hop number, and group 2 holds the rest of the line; TIME accepts
     * a delay token such as "1.234" or Windows' "<1", and its group 1 drops the "<".
     */
    private static final Pattern HOP_LINE = Pattern.compile("^\\s*(\\d+)\\s+(.*)$");
    private static final Pattern TIME = Pattern.compile("^<?(\\d+(?:\\.\\d+)?)$");

    private String probeIp;

    public void setProbeIp(final String probeIp) {
        this.probeIp = probeIp;
    }

    /**
     * The command's output, as it prints it.
     */
    public String traceRt(String dstIp) {
        List<String> lines = run(command(dstIp, DEFAULT_HOPS, DEFAULT_TIMES));
        // lines is null when the destination was refused or the process could not be run or read.
        if (lines == null) {
            return "Trace route exception";
        }
        return String.join("\n", lines);
    }

    /**
     * One result a hop: its number, the address that answered ("*" when none did) and the reply
     * time in ms of each probe ("Time Out" for a probe without reply).
     */
    public List<TraceRouteResult> traceRoute(String ip, Integer hops, Integer pingTimes) {
        List<TraceRouteResult> rs = new ArrayList<>();
        // A missing or non-positive hop limit or probe count falls back to 30 and 3.
        int maxHops = hops == null || hops < 1 ? DEFAULT_HOPS : hops;
        int times = pingTimes == null || pingTimes < 1 ? DEFAULT_TIMES : pingTimes;
        List<String> lines = run(command(ip, maxHops, times));
        if (lines == null) {
            return rs;
        }
        for (String line : lines) {
            Matcher m = HOP_LINE.matcher(line);
            if (!m.matches()) {
                continue;
            }
            String address = "*";
            List<String> delays = new ArrayList<>();
            for (String token : m.group(2).trim().split("\\s+")) {
                if ("*".equals(token)) {
                    delays.add("Time Out");
                } else if (TIME.matcher(token).matches()) {
                    Matcher t = TIME.matcher(token);
                    t.matches();
                    delays.add(t.group(1));
                } else if ("*".equals(address) && (IpUtils.isIPAddress(token.replaceAll("[\\[\\]()]", ""))
                        || IpUtils.isIPV6Address(token.replaceAll("[\\[\\]()]", "")))) {
                    address = token.replaceAll("[\\[\\]()]", "");
                }
            }
            // A numbered line with neither a delay nor an address yields no hop.
            if (delays.isEmpty() && "*".equals(address)) {
                continue;
            }
            TraceRouteResult hop = new TraceRouteResult();
            hop.setHop(Integer.parseInt(m.group(1)));
            hop.setIp(address);
            hop.setTimes(delays);
            rs.add(hop);
        }
        return rs;
    }

    private List<String> command(String ip, int hops, int times) {
        // The destination must be non-empty, must not begin with '-', and must hold no quote or
        // whitespace, so that it stays one argument and never reads as an option.
        if (!isSingleArgument(ip)) {
            return null;
        }
        List<String> cmd = new ArrayList<>();
        boolean v6 = IpUtils.isIPV6Address(ip);
        if (ServerUtil.isOSWin()) {
            cmd.add("tracert");
            cmd.add("-d");
            cmd.add("-h");
            cmd.add(String.valueOf(hops));
            cmd.add("-w");
            // The wait is 2000 ms on Windows and 2 s on Linux; the probe count is passed only on
            // Linux, through -q.
            cmd.add("2000");
            if (v6) {
                cmd.add("-6");
            }
        } else {
            cmd.add("traceroute");
            if (v6) {
                cmd.add("-6");
            }
            cmd.add("-n");
            cmd.add("-m");
            cmd.add(String.valueOf(hops));
            cmd.add("-q");
            cmd.add(String.valueOf(times));
            cmd.add("-w");
            cmd.add("2");
            if (!v6 && IpUtils.isIPAddress(probeIp)) {
                cmd.add("-s");
                cmd.add(probeIp);
            }
        }
        cmd.add(ip);
        return cmd;
    }

    /**
     * The output lines of the command, or null when it could not run.
     */
    private List<String> run(List<String> command) {
        if (command == null) {
            return null;
        }
        List<String> lines = new ArrayList<>();
        try {
            // Error output is merged into the lines so that error messages come back too.
            Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
            try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(p.getInputStream(), Charset.defaultCharset()))) {
                String line;
                while ((line = br.readLine()) != null) {
                    lines.add(line);
                }
            }
            // The wait starts only after the output has been read to its end; a process still
            // running after 10 minutes is killed, and the lines read so far are returned.
            if (!p.waitFor(10, TimeUnit.MINUTES)) {
                p.destroyForcibly();
            }
            return lines;
        } catch (Exception e) {
            log.error("Trace route {} failed -{}", command, e.getMessage());
            if (e instanceof InterruptedException) {
                Thread.currentThread().interrupt();
            }
            return null;
        }
    }

    private static boolean isSingleArgument(String value) {
        return value != null && !value.isEmpty() && !value.startsWith("-")
                && value.indexOf('"') < 0 && !value.matches("(?s).*\\s.*");
    }
}
