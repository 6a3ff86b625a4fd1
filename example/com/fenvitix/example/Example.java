/*
 * Joins the command-line arguments with newlines into a system property, runs ExampleRun through
 * JUnit, prints each failure with its stack trace, and exits with status 0 only when every test
 * passed.
 */
package com.fenvitix.example;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the example: runs ExampleRun under Robolectric with the jobs given as arguments,
 * e.g. "garena-login Facebook + garena-auto-login Facebook".
 */
public class Example {
    public static void main(String[] args) {
        // Newline is the separator ExampleRun splits on, so each argument, including each "+",
        // stays one token.
        System.setProperty(ExampleRun.ARGS, String.join("\n", args));
        Result result = new JUnitCore().run(ExampleRun.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("FAILED: " + failure.getMessage());
            failure.getException().printStackTrace(System.out);
        }
        // Robolectric leaves a non-daemon thread behind
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
