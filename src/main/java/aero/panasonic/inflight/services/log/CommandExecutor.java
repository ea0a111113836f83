package aero.panasonic.inflight.services.log;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * A class to execute system commands and collect output of the command execution
 */
public class CommandExecutor {
    private final static String TAG = CommandExecutor.class.getSimpleName();

    // The command to execute
    private String commandLine;

    // Member variables
    private boolean running;
    private BufferedReader reader;

    /**
     * Leaves the command empty; setCommandLine must be called before execute has anything to run.
     */
    CommandExecutor() {
        this("");
    }

    /**
     * Creates an executor for the specified command.
     *
     * @param command The command to execute
     */
    private CommandExecutor(String command) {
        commandLine = command;
        running = false;
        reader = null;
    }

    public void setCommandLine(String command) {
        Log.v(TAG, "setCommandLine() commandLine: " + command);
        commandLine = command;
    }

    /**
     * Executes the command and returns output from execution result
     *
     * @return result of executing command, or an empty string if already running
     */
    public String execute() {
        Log.v(TAG, "execute()");
        String results = "";

        // Guards against overlapping calls: a second call made while output is still being read
        // gets "" instead of starting another process.
        if (running) {
            return "";
        }
        try {
            running = true;
            // exec(String) splits the line on whitespace and runs it without a shell, so pipes,
            // redirects and quoting are passed through literally.
            Process process = Runtime.getRuntime().exec(commandLine);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            if (reader != null) {
                StringBuilder log = new StringBuilder();
                String s;
                // Only standard output is read. Each line gets "\n" appended, so output lines "a"
                // and "b" give "a\nb\n".
                while ((s = reader.readLine()) != null) {
                    log.append(s + "\n");
                }
                results = log.toString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally so a failed exec does not block later calls; on IOException the
            // result is "".
            running = false;
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return (results);
    }
}
