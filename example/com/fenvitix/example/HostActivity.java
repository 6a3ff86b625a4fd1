/*
 * Passes "splash.png" to SplashActivity and sets splashStopped when the splash stops;
 * ExampleHost.start polls that flag before it creates any plug-in.
 */
package com.fenvitix.example;

import com.zenranex.sdk.SplashActivity;

/**
 * The game's activity of the example: it shows the splash, then the host part may run.
 */
public class HostActivity extends SplashActivity {
    public boolean splashStopped = false;

    public HostActivity() {
        super("splash.png");
    }

    @Override
    public void onSplashStop() {
        splashStopped = true;
        System.out.println("splash stopped");
    }
}
