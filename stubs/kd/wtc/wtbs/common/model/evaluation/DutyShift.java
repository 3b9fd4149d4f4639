/* Stand-in for the attendance base application's duty day of a person. */
package kd.wtc.wtbs.common.model.evaluation;

import java.util.Date;

public class DutyShift {

    private final Date date;

    public DutyShift(Date date) {
        this.date = date;
    }
}
