/*
 * Checks archive control on business trip bills, where file 7 is archived to 2026-11-30. A bill
 * whose entries start on or before that day is refused on submit. Audit can pass when the
 * allowauditedinarchctrl parameter is true, and it then records an exception bill; reaudit and
 * discard mark stored exception rows handled. Each run's messages, success bills and MemoryStore
 * writes are compared.
 */
package kd.wtc.wtam.opplugin.web.busitripbill;

import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.day;
import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.messages;
import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.run;
import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.writes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.entity.operate.OperationResult;

class TpArchiveControlCheckOpTest {

    /** Both entries start on or before the archived-up-to date of file 7. */
    private static final String ARCHIVED = "{'id':70,'billno':'TP-1','attfile':7,'attfilebasef7':7,'org':3,'sdate':'2026-11-29','edate':'2026-12-03','entryentity':["
            + "{'busitriptype':11,'startdate':'2026-11-29','enddate':'2026-11-29'},{'busitriptype':11,'startdate':'2026-11-30','enddate':'2026-12-03'}]}";
    /**
     * Shared prefix: each operation appends its own verb, so the submit and audit messages differ
     * only at the end.
     */
    private static final String MESSAGE = "考勤档案ATT-7已归档至2026-11-30，不能";
    private static final String ALLOW = "'wtbs_param':[{'name':'allowauditedinarchctrl','value':'true'}]";
    /**
     * Two unhandled exception rows for bill 70, one of type TA and one of type BTA.
     */
    private static final String EX_BILLS = "'wtp_invalidexbill':[{'id':1,'billid':70,'billtype':'TA','handled':false},{'id':2,'billid':70,'billtype':'BTA','handled':false}]";

    @Test
    void submitOfArchivedBillFailsFatally() {
        OperationResult result = run("wtam_busitripbill", "submit", "", "", ARCHIVED);
        // One fatal message per entry, since both entries start by the archive date.
        assertEquals(List.of("FatalError TP-1: " + MESSAGE + "提交。", "FatalError TP-1: " + MESSAGE + "提交。"), messages(result));
        assertTrue(result.getSuccessBills().isEmpty());
        assertTrue(writes("wtam_busitripbill").isEmpty());
    }

    @Test
    void auditAllowedInArchiveControlRecordsOneExceptionBill() {
        OperationResult result = run("wtam_busitripbill", "audit", "", ALLOW, ARCHIVED);
        assertEquals(List.of(), messages(result));
        assertEquals("AP", result.getSuccessBills().get(0).getString("billstatus"));
        List<Map<String, Object>> exBills = writes("wtp_invalidexbill");
        // Both failing entries fold into a single row with entry id 0. Their messages are joined
        // by a newline, and the row's start and end come from the header sdate and edate.
        assertEquals(1, exBills.size());
        Map<String, Object> exBill = exBills.get(0);
        assertEquals(List.of("TA", 70L, 0L, 7L, 7L, 3L), List.of(exBill.get("billtype"), exBill.get("billid"),
                exBill.get("billentryid"), exBill.get("attfilebo"), exBill.get("attfilevid"), exBill.get("org")));
        assertEquals(MESSAGE + "审核。\n" + MESSAGE + "审核。", exBill.get("exinfo"));
        assertEquals("2026-11-29 00:00", day(exBill.get("startdate")));
        assertEquals("2026-12-03 00:00", day(exBill.get("enddate")));
        // Without the parameter, the same audit fails fatally.
        assertEquals("FatalError TP-1: " + MESSAGE + "审核。", messages(run("wtam_busitripbill", "audit", "", "", ARCHIVED)).get(0));
    }

    @Test
    void reauditAndDiscardMarkTheirExceptionBillsHandled() {
        // Moving the dates into late December leaves no entry on or before the archive date.
        OperationResult reaudit = run("wtam_busitripbill", "wtcreaudit", "", EX_BILLS, ARCHIVED.replace("11-29", "12-29").replace("11-30", "12-30"));
        assertEquals("C", reaudit.getSuccessBills().get(0).getString("billstatus"));
        List<Map<String, Object>> handled = writes("wtp_invalidexbill");
        assertEquals(1, handled.size());
        // Only the TA row (id 1) is written as handled; the BTA row is left alone.
        assertEquals(List.of(1L, true), List.of(handled.get(0).get("id"), handled.get(0).get("handled")));
        // Discard of the archived bill still succeeds and again writes only the TA row.
        OperationResult discard = run("wtam_busitripbill", "discard", "", EX_BILLS, ARCHIVED);
        assertEquals(1, discard.getSuccessBills().size());
        assertEquals(1L, writes("wtp_invalidexbill").get(0).get("id"));
    }
}
