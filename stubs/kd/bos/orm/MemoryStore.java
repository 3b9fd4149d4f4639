/* Stand-in for the host platform's database: one in-memory set of tables of flat rows. Rows of
 * forms with metadata are typed by it, other tables by their rows; references are stored by id and
 * resolved to the referenced row when read. Every write is logged. */
package kd.bos.orm;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.orm.query.QFilter;

public final class MemoryStore {

    private static final Map<String, Map<Long, Map<String, Object>>> TABLES = new LinkedHashMap<>();
    private static final List<Map<String, Object>> WRITES = new ArrayList<>();
    private static final AtomicLong IDS = new AtomicLong(900000000L);
    private static final String[] DATE_FORMATS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    private MemoryStore() {
    }

    public static synchronized void clear() {
        TABLES.clear();
        WRITES.clear();
    }

    public static long newId() {
        return IDS.incrementAndGet();
    }

    /** Puts input rows into a table, unlogged; date texts of tables without metadata become dates. */
    public static synchronized void putRows(String table, List<Map<String, Object>> rows) {
        for (Map<String, Object> row : rows) {
            Map<String, Object> copy = new LinkedHashMap<>(row);
            copy.replaceAll((k, v) -> v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2}.*") ? toDate(v) : v);
            if (!copy.containsKey("id")) {
                copy.put("id", newId());
            }
            table(table).put(((Number) copy.get("id")).longValue(), copy);
        }
    }

    /** Writes a row (inserted, or replacing the row of the same id) and logs it. */
    public static synchronized void write(String table, Map<String, Object> row) {
        if (!(row.get("id") instanceof Number) || ((Number) row.get("id")).longValue() == 0L) {
            row.put("id", newId());
        }
        table(table).put(((Number) row.get("id")).longValue(), row);
        Map<String, Object> logged = new LinkedHashMap<>();
        logged.put("table", table);
        logged.putAll(row);
        WRITES.add(logged);
    }

    public static synchronized List<Map<String, Object>> rows(String table) {
        return new ArrayList<>(table(table).values());
    }

    /** The row of the given id, or null. */
    public static synchronized Map<String, Object> row(String table, long id) {
        return table(table).get(id);
    }

    public static synchronized List<Map<String, Object>> writes() {
        return new ArrayList<>(WRITES);
    }

    private static Map<Long, Map<String, Object>> table(String table) {
        return TABLES.computeIfAbsent(table, k -> new LinkedHashMap<>());
    }

    /** The form's metadata type, or a type made from the table's rows. */
    public static synchronized DynamicObjectType typeOf(String name) {
        MainEntityType mainType = MainEntityType.get(name);
        if (mainType != null) {
            return mainType;
        }
        DynamicObjectType type = new DynamicObjectType(name, name);
        for (Map<String, Object> row : table(name).values()) {
            row.forEach((key, value) -> {
                if (value != null && !type.getProperties().containsKey(key)) {
                    type.addProperty(new DynamicProperty(key, kindOf(value), null, null));
                }
            });
        }
        return type;
    }

    private static String kindOf(Object value) {
        if (value instanceof Boolean) {
            return "boolean";
        }
        if (value instanceof Date) {
            return "date";
        }
        if (value instanceof BigDecimal || value instanceof Double) {
            return "decimal";
        }
        return value instanceof Number ? "long" : "text";
    }

    public static synchronized List<DynamicObject> query(String name, QFilter... filters) {
        DynamicObjectType type = typeOf(name);
        return table(type.getTable()).values().stream()
                .map(row -> toObject(type, row))
                .filter(obj -> Arrays.stream(filters).allMatch(filter -> filter.test(obj)))
                .collect(Collectors.toList());
    }

    /** Saves a data row of a typed table, entries and references by id. */
    public static void save(DynamicObject obj) {
        assignIds(obj);
        write(obj.getDataEntityType().getTable(), toRow(obj));
    }

    /** Gives the row, and every entry row under it, an id when it has none. */
    public static void assignIds(DynamicObject obj) {
        if (obj.getLong("id") == 0L) {
            obj.set("id", newId());
        }
        for (DynamicProperty property : obj.getDataEntityType().getProperties().values()) {
            if ("entry".equals(property.getKind())) {
                obj.getDynamicObjectCollection(property.getName()).forEach(MemoryStore::assignIds);
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static DynamicObject toObject(DynamicObjectType type, Map<String, Object> row) {
        DynamicObject obj = new DynamicObject(type);
        for (DynamicProperty property : type.getProperties().values()) {
            Object value = row.get(property.getName());
            String kind = property.getKind();
            if ("entry".equals(kind) || "mulref".equals(kind)) {
                DynamicObjectCollection rows = obj.getDynamicObjectCollection(property.getName());
                for (Object item : value == null ? List.of() : (List<Object>) value) {
                    if ("entry".equals(kind)) {
                        rows.add(toObject(property.getItemType(), (Map<String, Object>) item));
                    } else {
                        rows.addNew().set("fbasedataid_id", ((Number) item).longValue());
                    }
                }
            } else if (value != null) {
                obj.set(property.getName(), convert(property, value));
            }
        }
        return obj;
    }

    private static Object convert(DynamicProperty property, Object value) {
        switch (property.getKind()) {
            case "long":
                return value instanceof Number ? ((Number) value).longValue() : Long.parseLong(value.toString());
            case "decimal":
                return new BigDecimal(value.toString());
            case "boolean":
                return value instanceof Boolean ? value : "true".equals(value) || "1".equals(value);
            case "date":
                return toDate(value);
            case "ref":
                long id = value instanceof Map ? ((Number) ((Map<?, ?>) value).get("id")).longValue() : ((Number) value).longValue();
                return id == 0L ? null : resolve(property.getRefTable(), id);
            default:
                return value.toString();
        }
    }

    private static DynamicObject resolve(String table, long id) {
        List<DynamicObject> found = query(table, new QFilter("id", "=", id));
        if (!found.isEmpty()) {
            return found.get(0);
        }
        // a reference to a row the store lacks keeps just its id
        DynamicObject ref = new DynamicObject(new DynamicObjectType(table, table));
        ref.set("id", id);
        return ref;
    }

    private static Date toDate(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        for (String format : DATE_FORMATS) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(format);
                parser.setLenient(false);
                return parser.parse(value.toString());
            } catch (ParseException e) {
                // try the next, shorter format
            }
        }
        throw new IllegalArgumentException("not a date: " + value);
    }

    /** The flat row of a data row: references as ids, multi-references as id lists. */
    public static Map<String, Object> toRow(DynamicObject obj) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (DynamicProperty property : obj.getDataEntityType().getProperties().values()) {
            Object value = obj.get(property.getName());
            if ("entry".equals(property.getKind())) {
                value = ((DynamicObjectCollection) value).stream().map(MemoryStore::toRow).collect(Collectors.toList());
            } else if ("mulref".equals(property.getKind())) {
                value = ((DynamicObjectCollection) value).stream().map(item -> item.getLong("fbasedataid_id")).collect(Collectors.toList());
            } else if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).getPkValue();
            }
            row.put(property.getName(), value);
        }
        return row;
    }
}
