/*
 * Starts the host and splits the newline-joined arguments into jobs at each "+". Each job runs
 * with its first token as the name and the rest as values. Finally it stops the host and prints
 * how many results were reported.
 */
package com.fenvitix.example;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The example's run under Robolectric: the host starts, then each job, separated by "+", runs in turn.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    static final String ARGS = "example.args";

    @Test
    public void run() {
        ExampleHost host = ExampleHost.start();
        List<String> job = new ArrayList<>();
        // The appended "+" closes the last job. With no arguments the tokens are "" then "+", and
        // the empty-name check runs nothing.
        for (String arg : (System.getProperty(ARGS, "") + "\n+").split("\n")) {
            if (!arg.equals("+")) {
                job.add(arg);
            } else if (!job.isEmpty() && !job.get(0).isEmpty()) {
                System.out.println("== " + String.join(" ", job));
                host.run(job.get(0), job.subList(1, job.size()).toArray(new String[0]));
                job.clear();
            }
        }
        host.stop();
        System.out.println("done: " + host.results.size() + " results reported");
    }
}
