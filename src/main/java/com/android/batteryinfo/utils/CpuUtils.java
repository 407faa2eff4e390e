/*
 * Reads raw CPU tick counters from the Linux proc file system as split strings and leaves the
 * arithmetic to callers. Both public methods go through readFirstLine, which reads one line and
 * splits it on single spaces; an I/O failure gives null, which callers must check.
 */
package com.android.batteryinfo.utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class CpuUtils {

    /**
     * From /proc/&lt;pid&gt;/stat: [0] the pid, [1] utime, [2] stime; null when it can't be read.
     */
    public static String[] getProcessCpuAction(int pid) {
        String[] cpuInfos = readFirstLine("/proc/" + pid + "/stat");
        // Fields 14 and 15 of the stat line, counting from 1, are utime and stime, which sit at
        // indices 13 and 14 after the split.
        return cpuInfos == null ? null : new String[]{cpuInfos[0], cpuInfos[13], cpuInfos[14]};
    }

    /**
     * The first line of /proc/stat: "cpu", an empty element, then the tick counts from index 2.
     */
    public static String[] getCpuAction() {
        return readFirstLine("/proc/stat");
    }

    private static String[] readFirstLine(String path) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path), 1000);
            String load = reader.readLine();
            reader.close();
            // Splitting on one space keeps an empty string wherever two spaces meet, which is
            // where /proc/stat's empty second element comes from.
            return load.split(" ");
        } catch (IOException e) {
            return null;
        }
    }
}
