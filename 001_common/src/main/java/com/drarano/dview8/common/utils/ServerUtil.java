package com.drarano.dview8.common.utils;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;

import org.hyperic.sigar.FileSystem;
import org.hyperic.sigar.FileSystemUsage;
import org.hyperic.sigar.NetInterfaceConfig;
import org.hyperic.sigar.NetInterfaceStat;
import org.hyperic.sigar.Sigar;
import org.hyperic.sigar.SigarException;
import org.hyperic.sigar.SigarLoader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Usage figures of the machine this runs on, read through Sigar, and the operating system check
 * that decides how a command line is run.
 */
public class ServerUtil {

    private static final Logger log = LoggerFactory.getLogger(ServerUtil.class);

    /** Where a native library found on the classpath is looked for. */
    private static final String[] NATIVE_DIRS = { "", "native/", "META-INF/native/", "sigar/" };

    /**
     * Makes Sigar's native library for this platform (e.g. libsigar-amd64-linux.so) loadable: when
     * the classpath holds it (the sigar native jar), it is copied to a folder under java.io.tmpdir
     * that org.hyperic.sigar.path then names. Without it Sigar looks in java.library.path. Runs
     * once; later calls do nothing.
     */
    public synchronized void loadDll() {
        // A set property means an earlier call, or the launch command, already chose the library
        // folder. This is what makes later calls return at once.
        if (System.getProperty("org.hyperic.sigar.path") != null) {
            return;
        }
        try {
            // The file name depends on the running OS and architecture, so the lookup must ask
            // SigarLoader rather than use a fixed name.
            String name = new SigarLoader(Sigar.class).getLibraryName();
            // The directories are tried in order, and the first one holding the file wins.
            for (String dir : NATIVE_DIRS) {
                try (InputStream in = ServerUtil.class.getClassLoader().getResourceAsStream(dir + name)) {
                    if (in == null) {
                        continue;
                    }
                    // A native library is loaded from a file path and cannot be loaded from inside
                    // a jar, so it is written out to a fixed folder first.
                    File folder = new File(System.getProperty("java.io.tmpdir"), "sigar-native");
                    folder.mkdirs();
                    // REPLACE_EXISTING overwrites a copy left by an earlier run instead of failing
                    // with FileAlreadyExistsException.
                    Files.copy(in, new File(folder, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // The property is set only after the copy succeeded. A failed copy leaves it
                    // unset, so the next call tries again.
                    System.setProperty("org.hyperic.sigar.path", folder.getAbsolutePath());
                    return;
                }
            }
            log.warn("Sigar native library {} is not on the classpath; java.library.path is used.", name);
        } catch (Exception e) {
            log.error("Loading the Sigar native library failed -{}", e.getMessage());
        }
    }

    public static boolean isOSWin() {
        String os = System.getProperty("os.name");
        // os.name is compared in lower case by prefix, so any Windows name matches and a missing
        // property counts as not Windows.
        return os != null && os.toLowerCase().startsWith("windows");
    }

    /**
     * CPU usage in percent (0-100), two decimals.
     */
    public static Double getCpuUsage(Sigar sigar) throws SigarException {
        // getCombined is a fraction from 0 to 1, e.g. 0.2345 becomes 23.45.
        return Utils.formatDouble(sigar.getCpuPerc().getCombined() * 100, 2);
    }

    /**
     * Memory usage in percent (0-100), two decimals.
     */
    public static Double getMemoryUsage(Sigar sigar) throws SigarException {
        // getUsedPercent is already a percentage, so it is not multiplied by 100.
        return Utils.formatDouble(sigar.getMem().getUsedPercent(), 2);
    }

    /**
     * Used space of all local disks together in percent (0-100), two decimals.
     */
    public static Double getDiskUsage(Sigar sigar) throws SigarException {
        long total = 0L;
        long used = 0L;
        for (FileSystem fs : sigar.getFileSystemList()) {
            // Only local disks count; every other file system type is left out of both totals.
            if (fs.getType() != FileSystem.TYPE_LOCAL_DISK) {
                continue;
            }
            try {
                FileSystemUsage usage = sigar.getFileSystemUsage(fs.getDirName());
                total += usage.getTotal();
                used += usage.getUsed();
            } catch (SigarException e) {
                // a disk that cannot be read (e.g. no medium) does not count
            }
        }
        // With no readable local disk the total is 0, so 0 is returned instead of dividing by
        // zero.
        if (total == 0L) {
            return 0d;
        }
        // 100d makes the product a double before dividing, e.g. 30 GB used of 120 GB gives 25.0.
        return Utils.formatDouble(used * 100d / total, 2);
    }

    /**
     * The network interface that holds the address, or null.
     */
    private static String getInterfaceName(Sigar sigar, String ip) throws SigarException {
        for (String name : sigar.getNetInterfaceList()) {
            NetInterfaceConfig config = sigar.getNetInterfaceConfig(name);
            // A null address matches no interface. The first interface holding the address wins.
            if (ip != null && ip.equals(config.getAddress())) {
                return name;
            }
        }
        return null;
    }

    /**
     * Bytes received so far by the interface that holds the address (0 when none does).
     */
    public static Long getRxTraffic(Sigar sigar, String ip) throws SigarException {
        String name = getInterfaceName(sigar, ip);
        return name == null ? 0L : sigar.getNetInterfaceStat(name).getRxBytes();
    }

    /**
     * Bytes sent so far by the interface that holds the address (0 when none does).
     */
    public static Long getTxTraffic(Sigar sigar, String ip) throws SigarException {
        String name = getInterfaceName(sigar, ip);
        return name == null ? 0L : sigar.getNetInterfaceStat(name).getTxBytes();
    }

    /**
     * The current speed of the interface that holds the address, in bytes a second, measured over
     * one second: "rxBytes" received, "txBytes" sent (both 0 when no interface holds it).
     */
    public static Map<String, Long> getTraffic(Sigar sigar, String ip) throws SigarException, InterruptedException {
        Map<String, Long> rs = new HashMap<>();
        rs.put("rxBytes", 0L);
        rs.put("txBytes", 0L);
        String name = getInterfaceName(sigar, ip);
        if (name == null) {
            return rs;
        }
        NetInterfaceStat first = sigar.getNetInterfaceStat(name);
        long start = System.currentTimeMillis();
        // This blocks the calling thread for about one second.
        Thread.sleep(1000L);
        NetInterfaceStat second = sigar.getNetInterfaceStat(name);
        // The measured time is used rather than a fixed 1000, because the sleep can run longer. It
        // is at least 1 so the division cannot fail. E.g. 250,000 bytes over 1,250 ms gives
        // 200,000 bytes a second.
        long millis = Math.max(System.currentTimeMillis() - start, 1L);
        rs.put("rxBytes", (second.getRxBytes() - first.getRxBytes()) * 1000L / millis);
        rs.put("txBytes", (second.getTxBytes() - first.getTxBytes()) * 1000L / millis);
        return rs;
    }
}
