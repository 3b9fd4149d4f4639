/*
 * Exercises the batch business trip bill, whose lines (entryentity) each hold trip segments
 * (subentryentity). It covers the info dialog that checks rows and fills durations, save and
 * submit with per-line totals and quota usage, refusal of overlapping or discarded-file lines,
 * data rules, change rows, entry cancellation, and archive control with exception bills. Tests run
 * operations through TripFixture, or RunOperation directly, and compare messages, feedback ids of
 * failing lines, line fields and MemoryStore writes.
 */
package kd.wtc.wtam.opplugin.web.busitripbill.batchbill;

import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.day;
import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.messages;
import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.run;
import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.writes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.operate.OperationResult;
import kd.wtc.wtam.example.RunOperation;
import kd.wtc.wtam.opplugin.web.busitripbill.TripFixture;

class BatchBusiTripOpTest {

    /** Line 601: a two-day segment and a one-day segment; line 602: a four-hour segment. */
    private static final String BATCH = "{'id':600,'billno':'BT-1','org':1,'adminorg':2,'entryentity':["
            + "{'id':601,'entrybillno':'BT-1-1','entrybillstatus':'B','entryorg':3,'attfile':7,'attfilebasef7':7,'subentryentity':["
            + "{'id':611,'busitriptype':11,'startdate':'2026-12-03 09:00:00','enddate':'2026-12-04 18:00:00'},{'id':612,'busitriptype':11,'startdate':'2026-12-06','enddate':'2026-12-06'}]},"
            + "{'id':602,'entrybillno':'BT-1-2','entrybillstatus':'B','entryorg':3,'attfile':7,'attfilebasef7':7,'subentryentity':["
            + "{'id':621,'busitriptype':12,'startdate':'2026-12-08 09:00:00','enddate':'2026-12-08 13:00:00'}]}]}";
    private static final String ARCHIVED = BATCH.replace("2026-12-03", "2026-11-30");
    private static final String MESSAGE = "考勤档案ATT-7已归档至2026-11-30，不能";

    /**
     * The lines of the first data entity in a result.
     */
    private static DynamicObjectCollection lines(OperationResult result) {
        return result.getDataEntities().get(0).getDynamicObjectCollection("entryentity");
    }

    /**
     * The per-line total; a null reads as zero through getBigDecimal.
     */
    private static BigDecimal sum(DynamicObject line) {
        return line.getBigDecimal("sumtriptime");
    }

    @Test
    void infoDialogFillsDurationsAndFlagsFailingLines() {
        // The dialog runs directly with a parentbillmodel naming the batch bill rather than
        // through TripFixture, so its rows carry no bill number.
        String json = "{'user':1001,'entity':'wtam_batchbusiinfo','operation':'check','tables':{" + TripFixture.BASE + "},"
                + "'parentbillmodel':{'entity':'wtam_batchbusitrip','bill':{'id':600,'adminorg':2}},'bills':[{'id':500,'org':1,'entryentity':["
                + "{'id':501,'attfile':7,'busitriptype':11,'startdate':'2026-12-03 09:00:00','enddate':'2026-12-04 18:00:00','checksuccess':true},"
                + "{'id':502,'attfile':7,'busitriptype':12,'startdate':'2026-12-05 09:00:00','enddate':'2026-12-05 13:00:00','checksuccess':true},"
                + "{'id':503,'attfile':7,'busitriptype':11,'startdate':'2026-12-07','enddate':'2026-12-06','checksuccess':true}]}]}";
        OperationResult result = RunOperation.run(json.replace('\'', '"'));
        DynamicObjectCollection lines = lines(result);
        // Row 501, spanning two days in unit A, expects 2 days and 16 hours, with owndate at its
        // start day's midnight.
        assertEquals(List.of("2", "A", "2", "16", "2026-12-03 00:00", "true"), List.of(lines.get(0).getString("triptime"),
                lines.get(0).getString("unit"), lines.get(0).getString("busitimeday"), lines.get(0).getString("busitimehour"),
                day(lines.get(0).getDate("owndate")), lines.get(0).getString("checksuccess")));
        // Row 502, four hours in unit B, is kept in hours and shown as 0.50 day.
        assertEquals(List.of("4.00", "B", "0.50", "4.00"), List.of(lines.get(1).getString("triptime"),
                lines.get(1).getString("unit"), lines.get(1).getString("busitimeday"), lines.get(1).getString("busitimehour")));
        // Row 503 ends on 2026-12-06, before its 2026-12-07 start. Only that row is flagged false
        // and fed back by id, and it is reported with a null bill number as detail row 3, segment
        // row 1.
        assertFalse(lines.get(2).getBoolean("checksuccess"));
        assertEquals(List.of(503L), List.copyOf(result.getFeedbackIds()));
        assertEquals(List.of("Error null: 明细第3行：第1行：结束时间不能早于开始时间。"), messages(result));
    }

    @Test
    void saveFillsLinesAndSubmitUsesQuotaPerLine() {
        OperationResult saved = run("wtam_batchbusitrip", "save", "", "", BATCH);
        DynamicObjectCollection lines = lines(saved);
        assertEquals(List.of("2", "A", "4.00", "B"), List.of(sum(lines.get(0)).toString(), lines.get(0).getString("sumunit"),
                sum(lines.get(1)).toString(), lines.get(1).getString("sumunit")));
        DynamicObject segment = lines.get(0).getDynamicObjectCollection("subentryentity").get(0);
        // The segment's owndate here is its end, 2026-12-04 18:00.
        assertEquals(List.of("2", "2026-12-04 18:00", "A"), List.of(segment.getString("triptime"), day(segment.getDate("owndate")), segment.getString("unit")));
        // Save records no quota usage.
        assertTrue(writes("wtam_quotausage").isEmpty());

        run("wtam_batchbusitrip", "submit", "", "'wtam_quotausage':[{'id':9,'billid':601,'total':1,'unit':'A','opkey':'save'}]", BATCH);
        List<Map<String, Object>> quota = writes("wtam_quotausage");
        assertEquals(9L, quota.get(0).get("id"));
        assertEquals(List.of("601 7 3 A submit", "602 7 4.00 B submit"), quota.stream()
                .map(row -> row.get("billid") + " " + row.get("attfile") + " " + row.get("total") + " " + row.get("unit") + " " + row.get("opkey"))
                .collect(Collectors.toList()));
    }

    @Test
    void discardedFileAndOverlappingLinesAreRefusedAndMixedUnitsRecordDays() {
        // Stored bill TP-9 on file 7 spans 2026-12-04 to 2026-12-05, which overlaps segment 611.
        String stored = "'wtam_busitripbill':[{'id':900,'billno':'TP-9','attfile':7,'entryentity':[{'id':901,'startdate':'2026-12-04','enddate':'2026-12-05'}]}]";
        OperationResult refused = run("wtam_batchbusitrip", "submit", "", stored,
                BATCH.replace("'attfile':7,'attfilebasef7':7,'subentryentity':[{'id':621", "'attfile':8,'attfilebasef7':8,'subentryentity':[{'id':621"));
        assertEquals(List.of("Error BT-1: 明细第1行：第1行与出差单TP-9的出差时间重叠。", "Error BT-1: 明细第2行：考勤档案ATT-8已失效，不能处理该出差单。"), messages(refused));
        assertEquals(Set.of(601L, 602L), Set.copyOf(refused.getFeedbackIds()));
        assertTrue(writes("wtam_quotausage").isEmpty());

        run("wtam_batchbusitrip", "submit", "", "", BATCH.replace("2026-12-04 18:00:00", "2026-12-05 18:00:00")
                .replace("'busitriptype':11,'startdate':'2026-12-06','enddate':'2026-12-06'", "'busitriptype':12,'startdate':'2026-12-06 09:00:00','enddate':'2026-12-06 13:00:00'"));
        assertEquals("601 3.50 A", writes("wtam_quotausage").stream().map(row -> row.get("billid") + " " + row.get("total") + " " + row.get("unit")).findFirst().orElse(null));
    }

    @Test
    void dataRuleFailingLineChangeRowAndCancelledEntryOperations() {
        // A bill with no lines fails the data rule.
        assertEquals(List.of("Error BT-2: 请至少填写一行出差明细。"), messages(run("wtam_batchbusitrip", "save", "", "", "{'billno':'BT-2'}")));
        assertEquals(List.of("Error BT-1: 第2行：请填写考勤档案。"), messages(run("wtam_batchbusitrip", "save", "", "", BATCH.replace("'entryorg':3,'attfile':7,'attfilebasef7':7,'subentryentity':[{'id':621", "'subentryentity':[{'id':621"))));

        OperationResult failing = run("wtam_batchbusitrip", "save", "", "", BATCH.replace("2026-12-08 13:00:00", "2026-12-08 08:00:00"));
        assertEquals(List.of("Error BT-1: 明细第2行：第1行：结束时间不能早于开始时间。"), messages(failing));
        assertEquals(List.of(602L), List.copyOf(failing.getFeedbackIds()));
        assertEquals(0, BigDecimal.ZERO.compareTo(sum(lines(failing).get(1))));

        String change = BATCH.replace("'billno':'BT-1'", "'billno':'BT-1','ischangebill':true");
        OperationResult changed = run("wtam_batchbusitrip", "submit", "'entryCurrentRowIndex':1", "'wtam_changeset':[{'triptype':12}]", change);
        assertEquals(List.of(), messages(changed));
        assertEquals(List.of("0", "4.00"), List.of(sum(lines(changed).get(0)).toString(), sum(lines(changed).get(1)).toString()));
        // With only type 11 allowed, the type-12 line is refused.
        assertEquals(List.of("Error BT-1: 明细第2行：该出差单不允许变更。"),
                messages(run("wtam_batchbusitrip", "save", "'entryCurrentRowIndex':1", "'wtam_changeset':[{'triptype':11}]", change)));

        // Cancelling an entry cancels the operation and writes nothing.
        OperationResult cancelled = run("wtam_batchbusitrip", "cancelentry", "", "", BATCH);
        assertTrue(cancelled.isCancelled());
        assertTrue(writes("wtam_batchbusitrip").isEmpty());
    }

    @Test
    void archiveControlOfBatchBills() {
        OperationResult submitted = run("wtam_batchbusitrip", "submit", "", "", ARCHIVED);
        assertEquals(List.of("FatalError BT-1: " + MESSAGE + "提交。"), messages(submitted));
        assertEquals(List.of(601L), List.copyOf(submitted.getFeedbackIds()));

        OperationResult audited = run("wtam_batchbusitrip", "audit", "", "'wtbs_param':[{'name':'allowauditedinarchctrl','value':'true'}]", ARCHIVED);
        assertEquals(List.of("AP", "AP", "AP"), List.of(audited.getSuccessBills().get(0).getString("billstatus"),
                lines(audited).get(0).getString("entrybillstatus"), lines(audited).get(1).getString("entrybillstatus")));
        List<Map<String, Object>> exBills = writes("wtp_invalidexbill");
        assertEquals(1, exBills.size());
        assertEquals(List.of("BT-1-1", "BTA", 600L, 601L, 7L, 3L, MESSAGE + "审核。"), List.of(exBills.get(0).get("billno"), exBills.get(0).get("billtype"),
                exBills.get(0).get("billid"), exBills.get(0).get("billentryid"), exBills.get(0).get("attfilebo"), exBills.get(0).get("org"), exBills.get(0).get("exinfo")));

        // A BTA row and a TA row, both for bill 600.
        String exRows = "'wtp_invalidexbill':[{'id':1,'billid':600,'billtype':'BTA'},{'id':2,'billid':600,'billtype':'TA'}]";
        OperationResult reaudited = run("wtam_batchbusitrip", "wtcreaudit", "", exRows, BATCH);
        assertEquals(List.of("C", "C"), List.of(reaudited.getSuccessBills().get(0).getString("billstatus"), lines(reaudited).get(1).getString("entrybillstatus")));
        // Reaudit marks only the BTA row, id 1.
        assertEquals(List.of(1L), writes("wtp_invalidexbill").stream().map(row -> row.get("id")).collect(Collectors.toList()));
        run("wtam_batchbusitrip", "discard", "", exRows, ARCHIVED);
        assertEquals(true, writes("wtp_invalidexbill").get(0).get("handled"));
    }

    @Test
    void changeFailsOnlyForLinesArchivedInEverySegment() {
        String bill = BATCH.replace("2026-12-03 09:00:00", "2026-11-29").replace("2026-12-06", "2026-11-30");
        assertEquals(List.of("Error BT-1: " + MESSAGE + "变更。"), messages(run("wtam_batchbusitrip", "change", "", "", bill)));
        assertEquals(List.of(), messages(run("wtam_batchbusitrip", "change", "", "", ARCHIVED)));
    }
}
