/*
 * The start: loads an input file (user, store tables, entity, operation, option variables, an
 * optional parent bill handed over serialized as "parentbillmodel", the bills), runs the operation
 * through the stand-in runner as the host would, and prints the messages, the bills after the
 * operation and the store rows the operation wrote.
 */
package kd.wtc.wtam.example;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.entity.operate.OperationResult;
import kd.bos.entity.operate.OperationRunner;
import kd.bos.entity.validate.ValidationErrorInfo;
import kd.bos.orm.MemoryStore;

public final class RunOperation {

    /**
     * LONG_OR_DOUBLE makes whole JSON numbers arrive as Long and others as Double, so the Number
     * casts in run work and an id such as 7 stays 7L rather than 7.0. The date pattern is used
     * both when bill date strings are read and when rows are printed.
     */
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE)
            .setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    private RunOperation() {
    }

    public static void main(String[] args) throws IOException {
        // args[0] must be the path of the input file, read as UTF-8; run without an argument this
        // throws ArrayIndexOutOfBoundsException before anything runs.
        OperationResult result = run(Files.readString(Path.of(args[0]), StandardCharsets.UTF_8));
        System.out.println("== messages");
        for (ValidationErrorInfo message : result.getMessages()) {
            // Each message is tied to the bill it was raised for, so the line shows the level,
            // that bill's number and the text.
            System.out.println("[" + message.getLevel() + "] " + message.getDataEntity().getBillNo() + ": " + message.getMessage());
        }
        System.out.println("== feedback ids: " + result.getFeedbackIds() + (result.isCancelled() ? ", operation cancelled" : ""));
        System.out.println("== bills after the operation");
        for (DynamicObject bill : result.getDataEntities()) {
            // A bill counts as having gone through only if the result's success list holds it;
            // every other bill returned by the operation is shown as stopped.
            String state = result.getSuccessBills().contains(bill) ? "went through" : "stopped";
            System.out.println(state + ": " + GSON.toJson(MemoryStore.toRow(bill)));
        }
        System.out.println("== store rows written");
        // The store was cleared at the start of run, so these are only the rows written by this
        // one operation.
        MemoryStore.writes().forEach(row -> System.out.println(GSON.toJson(row)));
    }

    /** Fills the store from the input and runs its operation. */
    @SuppressWarnings("unchecked")
    public static OperationResult run(String json) {
        Map<String, Object> input = GSON.fromJson(json, new TypeToken<Map<String, Object>>() { }.getType());
        // Clearing first keeps tables and writes from an earlier call out of this run, which
        // matters when run is called several times in one process.
        MemoryStore.clear();
        // Without a "user" key the current user id is 0.
        RequestContext.get().setCurrUserId(((Number) input.getOrDefault("user", 0L)).longValue());
        Map<String, List<Map<String, Object>>> tables = (Map<String, List<Map<String, Object>>>) input.getOrDefault("tables", Map.of());
        // Each key is a table name and its value the rows put into the store, so lookups during
        // the operation see them.
        tables.forEach(MemoryStore::putRows);
        String entity = (String) input.get("entity");
        // Every option value is turned into a string with String.valueOf, so JSON true becomes
        // "true" and the number 1, read as a Long, becomes "1".
        OperateOption option = OperateOption.create();
        ((Map<String, Object>) input.getOrDefault("option", Map.of())).forEach((key, value) -> option.setVariableValue(key, String.valueOf(value)));
        Map<String, Object> parent = (Map<String, Object>) input.get("parentbillmodel");
        // The parent bill is built with the type of its own "entity" key, not the operated entity,
        // and is passed only as a Base64 string under the option variable "parentbillmodel".
        if (parent != null) {
            DynamicObject parentBill = MemoryStore.toObject(MemoryStore.typeOf((String) parent.get("entity")), (Map<String, Object>) parent.get("bill"));
            option.setVariableValue("parentbillmodel", SerializationUtils.serializeToBase64(parentBill));
        }
        List<DynamicObject> bills = new ArrayList<>();
        // "bills" is required; without it the cast yields null and the loop throws
        // NullPointerException. Every bill is built with the type of the operated entity.
        for (Map<String, Object> bill : (List<Map<String, Object>>) input.get("bills")) {
            bills.add(MemoryStore.toObject(MemoryStore.typeOf(entity), bill));
        }
        return OperationRunner.run(entity, (String) input.get("operation"), bills, option);
    }
}
