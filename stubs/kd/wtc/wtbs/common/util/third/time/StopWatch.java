/* Stand-in for the attendance base application's repackaged commons-lang3 StopWatch. */
package kd.wtc.wtbs.common.util.third.time;

public class StopWatch extends org.apache.commons.lang3.time.StopWatch {

    public static StopWatch createStarted() {
        StopWatch stopWatch = new StopWatch();
        stopWatch.start();
        return stopWatch;
    }
}
