/*
 * Copies a child process's output stream into the log on its own thread: run reads lines until end
 * of stream, logging each with the caller's name in brackets, and the reader's close also closes
 * the stream.
 */
package com.drarano.dview8.installtool;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drains one output stream of a child process into the log, line by line, until it ends.
 */
public class ReadStream extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(InstallToolApplication.class);

    private final String name;

    private final InputStream inputStream;

    public ReadStream(String name, InputStream inputStream) {
        this.name = name;
        this.inputStream = inputStream;
    }

    @Override
    public void run() {
        // No charset is given, so bytes decode in the platform default; a read error is logged and
        // ends the thread.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                logger.info("[{}] {}", name, line);
            }
        } catch (IOException e) {
            logger.error("[{}] read failed", name, e);
        }
    }
}
