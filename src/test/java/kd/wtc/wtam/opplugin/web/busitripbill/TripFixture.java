/*
 * Builds the JSON request each test runs: acting user 1001, the entity, the operation, option
 * variables, the BASE tables plus any extra tables, and the bills. It then converts the quotes and
 * hands the request to RunOperation.run. The other helpers read the result's messages, the rows
 * written to MemoryStore for one table, and dates as text.
 */
package kd.wtc.wtam.opplugin.web.busitripbill;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.entity.operate.OperationResult;
import kd.bos.orm.MemoryStore;
import kd.wtc.wtam.example.RunOperation;

/** Runs an operation through the example's start; JSON is written with ' for ". */
public final class TripFixture {

    /** File 7 of user 1001 (work period 2026-12-02 on, archived to 2026-11-30), file 8 discarded; trip types 11 (days), 12 (hours). */
    public static final String BASE = "'wtp_attfilebase':[{'id':7,'number':'ATT-7','user':1001,'discarded':false,'startdate':'2026-12-02','enddate':'2030-12-31','archivedate':'2026-11-30'},"
            + "{'id':8,'number':'ATT-8','user':1002,'discarded':true}],'wtbd_triptype':[{'id':11,'unit':'A'},{'id':12,'unit':'B'}]";

    private TripFixture() {
    }

    public static OperationResult run(String entity, String operation, String option, String tables, String bills) {
        // Extra tables are joined to BASE with a comma only when non-empty, so an empty string
        // leaves BASE alone.
        String json = "{'user':1001,'entity':'" + entity + "','operation':'" + operation + "','option':{" + option + "},"
                + "'tables':{" + BASE + (tables.isEmpty() ? "" : "," + tables) + "},'bills':[" + bills + "]}";
        // Every ' becomes ", so no value in a test string may itself contain an apostrophe.
        return RunOperation.run(json.replace('\'', '"'));
    }

    /** "Level bill: text" of every message. */
    public static List<String> messages(OperationResult result) {
        return result.getMessages().stream()
                .map(m -> m.getLevel() + " " + m.getDataEntity().getBillNo() + ": " + m.getMessage())
                .collect(Collectors.toList());
    }

    public static List<Map<String, Object>> writes(String table) {
        // Keeps MemoryStore's order and filters on each row's "table" key.
        return MemoryStore.writes().stream().filter(row -> table.equals(row.get("table"))).collect(Collectors.toList());
    }

    public static String day(Object date) {
        // Null stays null, and a date-only value prints at midnight, as "2026-11-29 00:00".
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm").format((Date) date);
    }
}
