/*
 * Runs the command on whichever thread calls run, while a daemon reader thread copies the process
 * output into a shared StringBuilder that both threads lock before touching. The outcome is
 * published through three volatile fields, and finish is written last, in the finally block.
 * Callers should wait until isFinish is true before reading getExitValue and getMessage; until
 * then they return -1 and "".
 */
package com.drarano.dview8.common.utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Runs one command line (through cmd /c on Windows, /bin/sh -c elsewhere), collecting its output
 * (standard error merged in). A command still running after timeout milliseconds is killed and
 * reported with exit value -1.
 */
public class ScriptThread implements Runnable {

    private static final Logger log = LoggerFactory.getLogger(ScriptThread.class);

    private final String script;
    private final long timeout;

    /**
     * Written after exitValue and message, so a caller that reads finish as true also sees their
     * final values, by the volatile ordering.
     */
    private volatile boolean finish = false;
    private volatile int exitValue = -1;
    private volatile String message = "";

    public ScriptThread(String script, long timeout) {
        this.script = script;
        this.timeout = timeout;
    }

    @Override
    public void run() {
        StringBuilder out = new StringBuilder();
        try {
            ProcessBuilder pb = ServerUtil.isOSWin()
                    ? new ProcessBuilder("cmd", "/c", script)
                    : new ProcessBuilder("/bin/sh", "-c", script);
            pb.redirectErrorStream(true);
            pb.directory(new File(System.getProperty("user.dir")));
            if (LogPrintUtils.LogScript) {
                log.info("[Script] run: {}", script);
            }
            Process process = pb.start();
            // The output is drained on its own thread, so a process that fills its pipe cannot
            // stall while waitFor is waiting; each line gets a "\n".
            Thread reader = new Thread(() -> {
                try (BufferedReader br = new BufferedReader(
                        new InputStreamReader(process.getInputStream(), Charset.defaultCharset()))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        synchronized (out) {
                            out.append(line).append("\n");
                        }
                    }
                } catch (Exception e) {
                    // the stream closes when the process is killed
                }
            });
            reader.setDaemon(true);
            reader.start();
            if (process.waitFor(timeout, TimeUnit.MILLISECONDS)) {
                // Waits at most one second for the rest of the output; lines read after that may
                // not appear in message.
                reader.join(1000L);
                exitValue = process.exitValue();
            } else {
                process.destroyForcibly();
                exitValue = -1;
                synchronized (out) {
                    // The seconds are rounded down by integer division, e.g. a timeout of 2500 ms
                    // reports "time = 2s".
                    out.append("Script execution timed out, time = ").append(timeout / 1000).append("s");
                }
            }
        } catch (InterruptedException e) {
            // Restores the interrupt flag so the calling thread can still see that it was
            // interrupted.
            Thread.currentThread().interrupt();
            exitValue = -1;
            out.append(e.getMessage());
        } catch (Exception e) {
            exitValue = -1;
            out.append(e.getMessage());
        } finally {
            synchronized (out) {
                message = out.toString().trim();
            }
            if (LogPrintUtils.LogScript) {
                log.info("[Script] {} exit {}: {}", script, exitValue, message);
            }
            finish = true;
        }
    }

    public boolean isFinish() {
        return finish;
    }

    public int getExitValue() {
        return exitValue;
    }

    public String getMessage() {
        return message;
    }
}
