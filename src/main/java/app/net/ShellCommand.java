/*
 * Runs shell commands on background threads and streams their output to a listener, identifying
 * each run by an int id. executeAsync registers the id in runningTasks before starting the thread.
 * pumpProcess then calls onStart, runs the command and forwards every stdout line, then every
 * stderr line. It ends with onExit and the exit code, or onError on failure. Reading and the final
 * callbacks stop as soon as the id is no longer mapped to TRUE. ping checks the host and builds a
 * /system/bin/ping command on top of executeAsync.
 */
package app.net;

import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public abstract class ShellCommand {
    /**
     * Maps task id to a Boolean run flag; every access is synchronized on the array itself.
     */
    private static final SparseArray runningTasks = new SparseArray();
    private static int lastId;

    static void runCommand(int taskId, String command, Listener listener) {
        pumpProcess(taskId, command, listener);
    }

    // Wraps back to 1 once the counter reaches Integer.MAX_VALUE
    private static int nextId() {
        // The counter starts at 0, so the first id handed out is 1.
        lastId = lastId >= Integer.MAX_VALUE ? 1 : lastId + 1;
        return lastId;
    }

    public static int ping(String host, int count, Listener listener) {
        if (!isHostArgument(host)) {
            throw new IllegalArgumentException("Invalid host: " + host);
        }
        // -w 3 caps ping's run time at 3 seconds, and a count of -1 leaves out -c. For example,
        // host h with count 4 gives "/system/bin/ping -w 3 -c 4 h", while count -1 gives
        // "/system/bin/ping -w 3 h".
        String command = "/system/bin/ping -w 3 ";
        if (count == -1) {
            command = command + host;
        } else {
            command = command + "-c " + count + " " + host;
        }
        return executeAsync(command, listener);
    }

    // A host is passed to ping as a single operand, never as an option
    private static boolean isHostArgument(String host) {
        // Whitespace is rejected because Runtime.exec(String) splits the command on whitespace, so
        // a host containing a space would become extra arguments.
        if (host == null || host.isEmpty() || host.startsWith("-")) {
            return false;
        }
        for (int i = 0; i < host.length(); i++) {
            if (Character.isWhitespace(host.charAt(i))) {
                return false;
            }
        }
        return true;
    }

    public static int executeAsync(String command, Listener listener) {
        int id = ShellCommand.nextId();
        synchronized (ShellCommand.runningTasks) {
            // Registered before the thread starts so isRunning is already true when the worker
            // begins reading.
            ShellCommand.runningTasks.put(id, Boolean.TRUE);
        }
        new Thread() {
            @Override
            public void run() {
                ShellCommand.runCommand(id, command, listener);
            }
        }.start();
        // Returned without waiting for the command, so the caller can hold the id while output
        // arrives.
        return id;
    }

    private static boolean isRunning(int taskId) {
        synchronized (runningTasks) {
            // An absent id counts as not running; indexOfKey is checked first because get would
            // return null for it.
            return runningTasks.indexOfKey(taskId) > -1 && (Boolean) runningTasks.get(taskId);
        }
    }

    private static void pumpProcess(int taskId, String command, Listener listener) {
        String errorMessage = null;
        Process process = null;
        try {
            // Start the command
            listener.onStart(command);
            process = Runtime.getRuntime().exec(command);
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(process.getInputStream()), 7777);
            BufferedReader stdError = new BufferedReader(new InputStreamReader(process.getErrorStream()), 7777);
            // Extract the output

            String output;
            // stdout is read to its end before stderr is touched, and stderr lines reach onOutput
            // prefixed with "stdError:".
            while ((output = stdInput.readLine()) != null && isRunning(taskId)) {
                listener.onOutput(output);
            }
            String errorOutput;
            while ((errorOutput = stdError.readLine()) != null && isRunning(taskId)) {
                listener.onOutput("stdError:" + errorOutput);
            }
            // waitFor blocks until the process exits, and its exit code is passed to onExit.
            if (isRunning(taskId)) {
                listener.onExit(process.waitFor(), command);
            }
            synchronized (runningTasks) {
                runningTasks.delete(taskId);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
            // An error is reported only while the task is still registered. onError runs after the
            // finally block has destroyed the process.
            if (isRunning(taskId)) {
                errorMessage = "Error: InterruptedException";
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            if (isRunning(taskId)) {
                errorMessage = "Error: IOException";
            }
        } finally {
            if (process != null) {
                // Destroyed on every path, including after a normal exit.
                process.destroy();
            }
        }
        if (errorMessage != null) {
            listener.onError(errorMessage);
        }
    }

    public abstract static class Listener {
        public abstract void onOutput(String output);

        public abstract void onStart(String command);

        public abstract void onExit(int exitCode, String command);

        public abstract void onError(String errorMessage);
    }
}
