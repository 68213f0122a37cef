/*
 * Runs the device's ping binary against a host and hands the average round-trip time to a
 * delegate. getInstance lazily creates one shared instance using double-checked locking on the
 * volatile instance field. startMonitoring starts a thread that calls pingHost in a loop while
 * running is true, and passes on only results that differ from lastResult. Callers must set
 * running to true before startMonitoring, or the loop ends at once. Clearing running stops the
 * loop only after the ping in progress returns.
 */
package org.welnovel.messenger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class PingMonitor {
    public interface PingDelegate {
        void onPingResult(final String result);
    }

    public volatile boolean running = false;
    private String lastResult = "";
    public PingDelegate delegate;
    public volatile static PingMonitor instance;

    public static PingMonitor getInstance() {
        PingMonitor localInstance = instance;
        if (localInstance == null) {
            synchronized (PingMonitor.class) {
                localInstance = instance;
                if (localInstance == null) {
                    // The second null check inside the lock stops two threads that both saw null
                    // from creating two instances.
                    instance = localInstance = new PingMonitor();
                }
            }
        }

        return localInstance;
    }

    // Returns the integer part of the average round-trip time, or "max" if none was read.
    public String pingHost(final String ip) {
        String res = "max";
        Process process = null;
        try {
            process = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "5", String.valueOf(ip)});
            BufferedReader buf = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line = new String();

            // Every line containing "avg" overwrites res, so the last such line wins. If no line
            // matches, res stays "max".
            while ((line = buf.readLine()) != null) {
                if (line.contains("avg")) {
                    // The search starts at index 20, skipping the "rtt min/avg/max/mdev = "
                    // header, and the code takes the digits before the dot of the second number.
                    // For "rtt min/avg/max/mdev = 10.123/20.456/30.789/1.234 ms", i is 29, j is
                    // 32, and the result is "20".
                    int i = line.indexOf("/", 20);
                    int j = line.indexOf(".", i);
                    res = line.substring(i + 1, j);
                }
            }

            return res;
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // This runs after either return, so the child process is destroyed whether reading
            // succeeded or threw.
            if (process != null) {
                process.destroy();
            }
        }
        return res;
    }

    public void setDelegate(PingDelegate delegate) {
        this.delegate = delegate;
    }

    // Pings the host over and over on a new thread for as long as running is set.
    public void startMonitoring(final String host) {
        if (host.isEmpty()) {
            return;
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                while (running) {
                    final String result = pingHost(host);
                    // Reading the delegate once into a local means a concurrent setDelegate cannot
                    // change it between the null check and the call.
                    PingDelegate currentDelegate = delegate;
                    // lastResult starts as "", so the first ping is always reported. While the
                    // delegate is null, lastResult is not updated, so the first result after a
                    // delegate is set gets delivered.
                    if (!lastResult.equals(result) && currentDelegate != null) {
                        lastResult = result;
                        currentDelegate.onPingResult(result);
                    }
                }
            }
        }).start();
    }
}
