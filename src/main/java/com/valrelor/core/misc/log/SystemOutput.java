/*
 * Default Output sink: prints each text as one line to standard output.
 */
package com.valrelor.core.misc.log;

public class SystemOutput extends Output {
    public SystemOutput() {
    }

    @Override
    public void write(String text) {
        System.out.println(text);
    }
}
