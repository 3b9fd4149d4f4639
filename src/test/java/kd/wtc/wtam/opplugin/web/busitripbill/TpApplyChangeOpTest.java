/*
 * Checks the change operation on business trip bill 70. Each case stores the bill with some header
 * fields, optional extra tables and a submitted payload, then runs "change" through TripFixture
 * and compares the "Level bill: text" messages. A clean bill gives no message, and every other
 * case breaks one rule so that exactly one error is expected.
 */
package kd.wtc.wtam.opplugin.web.busitripbill;

import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.messages;
import static kd.wtc.wtam.opplugin.web.busitripbill.TripFixture.run;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import org.junit.jupiter.api.Test;

class TpApplyChangeOpTest {

    /**
     * One day-unit entry of type 11, from 2026-12-03 to 2026-12-04, put into both the stored and
     * the submitted bill; it falls after the 2026-11-30 archive date of file 7.
     */
    private static final String ENTRY = "'entryentity':[{'id':71,'busitriptype':11,'startdate':'2026-12-03','enddate':'2026-12-04'}]";
    /**
     * A change setting that admits trip type 11; the not-allowed case swaps it for type 12.
     */
    private static final String SETTING = "'wtam_changeset':[{'triptype':11}]";

    /** Messages of a change check of bill 70, stored with the given header fields. */
    private static List<String> change(String stored, String tables, String bill) {
        // The stored fields follow isnewbill, so the not-latest case repeats that key with false,
        // and the test expects the later value to apply.
        String store = "'wtam_busitripbill':[{'id':70,'billno':'TP-1','isnewbill':true," + stored + ENTRY + "}]";
        // The option is empty, and the comma goes in only when extra tables are given.
        return messages(run("wtam_busitripbill", "change", "", tables.isEmpty() ? store : store + "," + tables, bill));
    }

    @Test
    void cleanBillPassesAndEachBlockingRuleStopsTheChange() {
        String bill = "{'id':70,'billno':'TP-1','attfile':7," + ENTRY + "}";
        // Creator 1001 equals the fixture's acting user, so no rule fires.
        assertEquals(List.of(), change("'attfile':7,'creator':1001,", SETTING, bill));
        // A second bill with id 80 makes two bills in one change, and the error is still reported
        // against TP-1.
        assertEquals(List.of("Error TP-1: 请选择一条单据变更。"), change("'attfile':7,", SETTING, bill + "," + bill.replace("70", "80")));
        assertEquals(List.of("Error TP-1: 批量提交的单据不能变更。"), change("'attfile':7,", SETTING, bill.replace("'attfile'", "'applytyperadio':'2','attfile'")));
        assertEquals(List.of("Error TP-1: 无需出差的单据不能变更。"), change("'attfile':7,'isnottrip':true,", SETTING, bill));
        assertEquals(List.of("Error TP-1: 该出差单不是最新单据，不能重复变更。"), change("'attfile':7,'isnewbill':false,", SETTING, bill));
        assertEquals(List.of("Error TP-1: 该出差单不允许变更。"), change("'attfile':7,", "'wtam_changeset':[{'triptype':12}]", bill));
        // The stored bill lacks attfile while the submitted one carries 7, and the missing-file
        // error is still expected.
        assertEquals(List.of("Error TP-1: 该出差单没有考勤档案，不能变更。"), change("", SETTING, bill));
    }

    @Test
    void initiatorDiscardedFileAndArchiveAddTheirErrors() {
        String bill = "{'id':70,'billno':'TP-1','attfile':7," + ENTRY + "}";
        String busType = SETTING + ",'wtbs_param':[{'name':'checkbillbustypeonop','value':'true'}]";
        assertEquals(List.of("Error TP-1: 此单由他人代您发起，无法变更。"), change("'attfile':7,'creator':2002,", busType, bill));
        assertEquals(List.of(), change("'attfile':7,'creator':2002,", SETTING, bill));
        String store = "'wtam_busitripbill':[{'id':70,'billno':'TP-1','isnewbill':true,'attfile':7,'creator':2002,'applytyperadio':'1'," + ENTRY + "}]";
        assertEquals(List.of("Error TP-1: 不可在本人申请页面变更他人为我申请的单据。"), messages(run("wtam_busitripselfbill", "change", "", store + "," + busType, bill)));
        assertEquals(List.of(), messages(run("wtam_busitripselfbill", "change", "", store.replace("'1'", "'0'") + "," + busType, bill)));
        assertEquals(List.of("Error TP-1: 考勤档案ATT-8已失效，不能处理该出差单。"), change("'attfile':8,", SETTING, bill));
        assertEquals(List.of("Error TP-1: 考勤档案ATT-7已归档至2026-11-30，不能变更。"),
                change("'attfile':7,", SETTING, bill.replace("2026-12-03", "2026-11-30")));
        String twoEntries = "{'id':70,'billno':'TP-1','attfile':7,'entryentity':[{'id':71,'busitriptype':11,'startdate':'2026-11-30','enddate':'2026-12-04'},"
                + "{'id':72,'busitriptype':11,'startdate':'2026-12-05','enddate':'2026-12-06'}]}";
        assertEquals(List.of(), change("'attfile':7,", SETTING, twoEntries));
    }
}
