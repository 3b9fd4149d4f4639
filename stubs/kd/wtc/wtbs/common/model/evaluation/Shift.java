/* Stand-in for the attendance base application's shift: the span of a duty day. */
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

public class Shift {

    private final Date start;
    private final Date end;

    public Shift(Date start, Date end) {
        this.start = start;
        this.end = end;
    }

    public Date getStart() {
        return start;
    }

    public Date getEnd() {
        return end;
    }
}
