package com.app.security;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

public class RootDetector {
    /**
     * System folders that are mounted read-only on a device that has not been rooted.
     */
    private static final String[] SYSTEM_PATHS = {"/system", "/system/bin", "/system/sbin", "/system/xbin", "/vendor/bin", "/sbin"};

    /**
     * Returns base when no system folder is mounted read-write, else base ^ 1. If the mount table
     * cannot be read, nothing is reported and base comes back.
     */
    public static int detect(int base) {
        ShellResult result;
        try {
            result = run(new ShellCommand("mount"));
        } catch (IOException e) {
            return base;
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return base;
        }
        for (String line : result.lines) {
            // "device on /path type fs (rw,...)" or "device /path fs rw,... 0 0"
            String[] fields = line.split(" ");
            for (int i = 1; i < fields.length; i++) {
                for (String path : SYSTEM_PATHS) {
                    if (fields[i].equals(path) && isReadWrite(fields)) {
                        return base ^ 1;
                    }
                }
            }
        }
        return base;
    }

    private static boolean isReadWrite(String[] fields) {
        for (String field : fields) {
            for (String option : field.replace("(", "").replace(")", "").split(",")) {
                if (option.equals("rw")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs the command, drains its output and error streams on their own threads, and returns its
     * exit code with the lines it printed.
     */
    private static ShellResult run(ShellCommand command) throws IOException, InterruptedException {
        String[] commandLine = new String[command.args.length + 1];
        commandLine[0] = command.name;
        System.arraycopy(command.args, 0, commandLine, 1, command.args.length);
        Process process = new ProcessBuilder(commandLine).start();
        StreamGobbler output = new StreamGobbler(process.getInputStream());
        StreamGobbler error = new StreamGobbler(process.getErrorStream());
        output.start();
        error.start();
        int exitCode = process.waitFor();
        output.join();
        error.join();
        ArrayList<String> lines = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new StringReader(output.output.toString()));
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lines.add(line);
        }
        return new ShellResult(exitCode, lines.toArray(new String[0]));
    }
}
