/*
 * Sends log text through one static, replaceable Output sink, which starts as a SystemOutput. The
 * static error helpers add the "ERROR: " prefix and write to whichever sink was set last.
 * Subclasses only implement write.
 */
package com.valrelor.core.misc.log;

import java.io.PrintWriter;
import java.io.StringWriter;

public abstract class Output {
    private static Output output = new SystemOutput();

    public static void setOutput(Output output) {
        Output.output = output;
    }

    public static Output getOutput() {
        return output;
    }

    protected Output() {
    }

    abstract public void write(String text);

    public static void error(String text) {
        output.write("ERROR: " + text);
    }

    public static void error(Exception e) {
        if (e != null) {
            StringWriter stringWriter = new StringWriter();
            PrintWriter printWriter = new PrintWriter(stringWriter);
            e.printStackTrace(printWriter);

            // A null message still concatenates as "null", so the stack trace is always appended.
            String stringMessage = e.getMessage()
                    + " *** Stack Trace: " + stringWriter.toString();
            output.write("ERROR: " + stringMessage);
        } else {
            output.write("ERROR: Exception is \"null\"");
        }
    }
}
