package com.drarano.dview8.probe.utils;

import com.drarano.dview8.common.utils.FileMd5Utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Helpers for the TFTP server and the TFTP file cache.
 */
public class TftpUtils {

    /**
     * MD5 of the files kept in the TFTP directory, in the same form as the webapi's FileMd5Utils
     * gives for uploaded files, so that the two can be compared.
     */
    public static class Md5Util {

        public static String getFileMD5String(File file) throws IOException {
            // The whole file is read into memory before hashing.
            return FileMd5Utils.getFileMD5String(Files.readAllBytes(file.toPath()));
        }
    }

    /**
     * Packet counts for a file sent from the TFTP directory.
     */
    public static class PkStatisticsUtil {

        /**
         * Number of data packets needed for the file under the TFTP directory: one per full
         * 512-byte block plus the last, shorter (possibly empty) one. A missing file gives 1.
         */
        public static int getAllBlockNumber(String fileName) {
            File file = new File(ProbeConstant.TftpConstant.CURRENT_DIRECTORY + fileName);
            // Example with 512-byte blocks: 1000 bytes gives 2; 1024 gives 3 (two full blocks, one
            // empty). A missing file has length 0, hence 1.
            return (int) (file.length() / ProbeConstant.TftpConstant.MAX_DATA_LENGTH) + 1;
        }
    }
}
