/*
 * Logs elapsed wall-clock spans between named checkpoints under the "timetrack" tag. start resets
 * both the running mark and the overall start time, and lap logs the time since the previous mark
 * and stamps that key's start. finish logs the span since that key's lap, or, when the key has no
 * lap yet, records the finish time as its start.
 */
package com.kepler.jd.sdk.timing;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TimeTracker {

    Map<String, Long> firstTimes = new HashMap<String, Long>();
    Map<String, Long> startTimes = new HashMap<String, Long>();
    Long lastTime;
    long currentTime;
    long overallStart;

    public void start(String key) {
        lastTime = new Date().getTime();
        overallStart = lastTime;
        Logger.log("timetrack", "start:--" + key);
    }

    public void finish(String key) {
        currentTime = new Date().getTime();

        Long startTime = startTimes.get(key);

        if (startTime != null) {
            long span = currentTime - startTime;

            lastTime = currentTime;
            Logger.log("timetrack", "302完成:--" + span + "  " + key);
        } else {
            Logger.log("timetrack", "should E:" + (currentTime - lastTime) + key);
            startTimes.put(key, new Long(currentTime));
        }

        // The first finish for a key only records it; any later finish for the same key logs the
        // total time since the last start call.
        if (firstTimes.containsKey(key)) {
            long span = currentTime - overallStart;
            Logger.log("timetrack", "总共结束" + span);
        } else {
            firstTimes.put(key, currentTime);
        }


    }

    public void lap(String key) {
        Long now = new Date().getTime();
        Logger.log("timetrack", "shouldov:--" + (now - lastTime) + " " + key);
        lastTime = now;

        startTimes.put(key, lastTime);
    }


}
