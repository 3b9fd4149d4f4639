/*
 * Tests of trip bill operations that run through the fixture's runner and check the returned
 * messages, the success bills and the rows written to the store. Each run call takes the entity,
 * the operation, option variables, store tables and bills, all as JSON fragments quoted with
 * single quotes. The tests cover how submit fills the header, how a self bill's save writes its
 * multi-select, which rule stops which bill in one save, and how the leave rule, import mode and
 * OpenAPI mode change the outcome.
 */
package kd.wtc.wtam.opplugin.web.busitripbill;

import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.day;
import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.messages;
import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.run;
import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.writes;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.OperationResult;

class BusiTripBillOpTest {

    /** A day entry (both methods 3) and an hour entry. */
    static final String BILL = "{'id':70,'billno':'TP-1','attfile':7,'entryentity':["
            + "{'busitriptype':11,'startdate':'2026-12-03 09:00:00','enddate':'2026-12-05 18:00:00','startmethod':'3','endmethod':'3','startdatestr':'2026-12-03 09:00:00','enddatestr':'2026-12-05 18:00:00'},"
            + "{'busitriptype':12,'startdate':'2026-12-07 09:00:00','enddate':'2026-12-07 17:00:00','startmethod':'1','endmethod':'1'}]}";

    /**
     * A wtbs_param row that enables the trip-versus-leave validator; when it is left out, the
     * leave overlap in the fourth test gives no error.
     */
    private static final String RULE = "{'name':'kd.wtc.wtam.opplugin.web.busitripbill.validation.TpRepeatWithVaValidator','value':'true'}";

    @Test
    void submitFillsPeriodTotalsTypesDateStringsAndApplicant() {
        // Expected results: sdate is the earliest entry start and edate the latest entry end, the
        // sum unit is A because the first entry is in days, and the hour entry's triptime is 8 for
        // 09:00–17:00 with owndate at the start of its day.
        OperationResult result = run("wtam_busitripbill", "submit", "", "", BILL);
        DynamicObject bill = result.getSuccessBills().get(0);
        assertEquals("2026-12-03 09:00", day(bill.getDate("sdate")));
        assertEquals("2026-12-07 17:00", day(bill.getDate("edate")));
        assertEquals("A", bill.getString("sumunit"));
        assertEquals(0, new BigDecimal(4).compareTo(bill.getBigDecimal("sumtriptime")));
        assertEquals(List.of(11L, 12L), bill.getDynamicObjectCollection("busitriptypes").stream()
                .map(row -> row.getLong("fbasedataid_id")).collect(Collectors.toList()));
        DynamicObject hourRow = bill.getDynamicObjectCollection("entryentity").get(1);
        assertEquals(0, new BigDecimal(8).compareTo(hourRow.getBigDecimal("triptime")));
        assertEquals("2026-12-07 00:00", day(hourRow.getDate("owndate")));
        assertEquals("2026-12-03 09:00", bill.getDynamicObjectCollection("entryentity").get(0).getString("startdatestr"));
        assertEquals("2026-12-05 18:00", bill.getDynamicObjectCollection("entryentity").get(0).getString("enddatestr"));
        assertEquals(1001L, bill.getLong("applyperson"));
        assertNotNull(bill.getDate("applydate"));
    }

    @Test
    void saveOfSelfBillEmptiesStoredMultiSelectFirstAndStampsNoApplicant() {
        // The stored bill with id 70 already has types [12,12,12]. Saving writes it twice, first
        // with the multi-select emptied and then with the distinct entry types 11 and 12 in entry
        // order, and a self bill gets no applicant or apply date.
        OperationResult result = run("wtam_busitripselfbill", "save", "",
                "'wtam_busitripbill':[{'id':70,'billno':'TP-1','attfile':7,'busitriptypes':[12,12,12]}]", BILL);
        List<Map<String, Object>> writes = writes("wtam_busitripbill");
        assertEquals(2, writes.size());
        assertEquals(List.of(), writes.get(0).get("busitriptypes"));
        assertEquals(List.of(11L, 12L), writes.get(1).get("busitriptypes"));
        assertEquals(0L, result.getSuccessBills().get(0).getLong("applyperson"));
        assertNull(result.getSuccessBills().get(0).getDate("applydate"));
    }

    @Test
    void rulesStopOnlyTheFailingBills() {
        // Each bill breaks one rule: B1 has no file and no entries, B2's file 8 is discarded, B3
        // ends before it starts, B4 starts on 12-11 09:00 while the stored TP-OLD runs until 12-11
        // 18:00, B5 covers VA-1, B6 mixes methods, and B8 and B9 overlap each other. B7 lies
        // outside its file's valid period, which is only a warning.
        OperationResult result = run("wtam_busitripbill", "save", "",
                "'wtam_vabill':[{'billno':'VA-1','attfile':7,'startdate':'2026-12-20 09:00:00','enddate':'2026-12-20 12:00:00'}],"
                        + "'wtbs_param':[{'name':'checkworkexp','value':'true'}," + RULE + "],"
                        + "'wtam_busitripbill':[{'id':60,'billno':'TP-OLD','attfile':7,'entryentity':[{'startdate':'2026-12-10 09:00:00','enddate':'2026-12-11 18:00:00'}]}]",
                "{'billno':'B1','entryentity':[]},"
                        + "{'billno':'B2','attfile':8,'entryentity':[{'busitriptype':11,'startdate':'2026-12-03','enddate':'2026-12-03'}]},"
                        + "{'billno':'B3','attfile':7,'entryentity':[{'busitriptype':11,'startdate':'2026-12-05','enddate':'2026-12-04'}]},"
                        + "{'billno':'B4','attfile':7,'entryentity':[{'busitriptype':11,'startdate':'2026-12-11 09:00:00','enddate':'2026-12-12 09:00:00'}]},"
                        + "{'billno':'B5','attfile':7,'entryentity':[{'busitriptype':11,'startdate':'2026-12-20 08:00:00','enddate':'2026-12-20 18:00:00'}]},"
                        + "{'billno':'B6','attfile':7,'entryentity':[{'busitriptype':11,'startdate':'2026-12-25 08:00:00','enddate':'2026-12-25 18:00:00','startmethod':'3','endmethod':'1'}]},"
                        + "{'billno':'B7','attfile':7,'entryentity':[{'busitriptype':11,'startdate':'2026-12-01 08:00:00','enddate':'2026-12-01 18:00:00'}]},"
                        + "{'billno':'B8','attfile':7,'entryentity':[{'busitriptype':11,'startdate':'2026-12-14 08:00:00','enddate':'2026-12-14 18:00:00'}]},"
                        + "{'billno':'B9','attfile':7,'entryentity':[{'busitriptype':11,'startdate':'2026-12-14 10:00:00','enddate':'2026-12-14 11:00:00'}]}");
        // The order is asserted, so B6's style error, raised after the other checks, comes after
        // B7's warning, and B8 and B9 each report the other.
        assertEquals(List.of("Error B1: 请填写考勤档案。", "Error B1: 请至少填写一行出差明细。",
                "Error B2: 考勤档案ATT-8已失效，不能处理该出差单。",
                "Error B3: 第1行：结束时间不能早于开始时间。",
                "Error B4: 第1行与出差单TP-OLD的出差时间重叠。",
                "Error B5: 第1行与请假单VA-1的时间重叠。",
                "Error B8: 第1行与出差单B9的出差时间重叠。", "Error B9: 第1行与出差单B8的出差时间重叠。",
                "Warning B7: 第1行：出差时间不在考勤档案ATT-7的有效期内。",
                "Error B6: 第1行：开始方式和结束方式须同为按时间选择或同不按时间选择。"), messages(result));
        assertEquals(List.of("B7"), result.getSuccessBills().stream().map(b -> b.getString("billno")).collect(Collectors.toList()));
    }

    @Test
    void leaveOverlapNeedsTheRuleAndImportGetsNoWarnings() {
        String tables = "'wtam_vabill':[{'billno':'VA-1','attfile':7,'startdate':'2026-12-20 09:00:00','enddate':'2026-12-20 12:00:00'}],"
                + "'wtbs_param':[{'name':'checkworkexp','value':'true'}]";
        String bills = "{'billno':'B5','attfile':7,'entryentity':[{'busitriptype':11,'startdate':'2026-12-20 08:00:00','enddate':'2026-12-20 18:00:00'}]},"
                + "{'billno':'B7','attfile':7,'entryentity':[{'busitriptype':11,'startdate':'2026-12-01 08:00:00','enddate':'2026-12-01 18:00:00'}]}";
        // Without RULE, B5's leave overlap is not reported and only B7's warning remains; with
        // importtype '1' even that warning is dropped.
        assertEquals(List.of("Warning B7: 第1行：出差时间不在考勤档案ATT-7的有效期内。"), messages(run("wtam_busitripbill", "save", "", tables, bills)));
        assertEquals(List.of(), messages(run("wtam_busitripbill", "save", "'importtype':'1'", tables, bills)));
    }

    @Test
    void openApiNeedsMethodsFillsFileVersionAndRefusesChangeOfStoredNoTripBill() {
        String entry = "'entryentity':[{'busitriptype':11,'startdate':'2026-12-03','enddate':'2026-12-03','startmethod':'1','endmethod':'1'}]";
        // In OpenAPI mode TP-2 lacks an end method, and TP-1 matches the stored bill with id 60
        // and the same number, which is marked isnottrip and may not be changed. Only TP-3 passes,
        // and its attfilebasef7 is filled from attfile 7.
        OperationResult result = run("wtam_busitripbill", "save", "'openapi':'true'",
                "'wtam_busitripbill':[{'id':60,'billno':'TP-1','attfile':7,'isnottrip':true}]",
                "{'billno':'TP-1','attfile':7," + entry + "},{'billno':'TP-2','attfile':7," + entry.replace(",'endmethod':'1'", "") + "},"
                        + "{'billno':'TP-3','attfile':7," + entry.replace("12-03", "12-04") + "}");
        assertEquals(List.of("Error TP-2: 第1行：请填写开始方式和结束方式。", "Error TP-1: 无需出差的单据不能变更。"), messages(result));
        assertEquals(List.of("TP-3"), result.getSuccessBills().stream().map(b -> b.getString("billno")).collect(Collectors.toList()));
        assertEquals(7L, result.getSuccessBills().get(0).getLong("attfilebasef7.id"));
    }
}
