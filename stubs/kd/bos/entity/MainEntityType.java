/* Stand-in for the host platform's form metadata: the bill's type with its entries, fields and
 * operations (name and registered plug-in classes), read from /metadata/<form>.json. */
package kd.bos.entity;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.property.MulBasedataProp;

public class MainEntityType extends DynamicObjectType {

    private static final Map<String, MainEntityType> CACHE = new LinkedHashMap<>();

    private final Map<String, DynamicObjectType> allEntities = new LinkedHashMap<>();
    private final Map<String, DynamicProperty> allFields = new LinkedHashMap<>();
    private final transient Map<String, JsonObject> operations = new LinkedHashMap<>();

    private MainEntityType(String name, String table) {
        super(name, table);
        allEntities.put(name, this);
    }

    /** The form's metadata, or null when the form has none (a plain store table). */
    public static synchronized MainEntityType get(String name) {
        if (!CACHE.containsKey(name)) {
            CACHE.put(name, read(name));
        }
        return CACHE.get(name);
    }

    private static MainEntityType read(String name) {
        JsonObject json = readJson(name);
        if (json == null) {
            return null;
        }
        String base = json.has("base") ? json.get("base").getAsString() : null;
        JsonObject source = base == null ? json : readJson(base);
        MainEntityType type = new MainEntityType(name, base == null ? name : base);
        type.addFields(type, source.getAsJsonObject("fields"));
        for (Map.Entry<String, JsonElement> op : source.getAsJsonObject("operations").entrySet()) {
            type.operations.put(op.getKey(), op.getValue().getAsJsonObject());
        }
        return type;
    }

    private static JsonObject readJson(String name) {
        try (InputStream in = MainEntityType.class.getResourceAsStream("/metadata/" + name + ".json")) {
            return in == null ? null : new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), JsonObject.class);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void addFields(DynamicObjectType owner, JsonObject fields) {
        for (Map.Entry<String, JsonElement> field : fields.entrySet()) {
            String key = field.getKey();
            DynamicProperty property;
            if (field.getValue().isJsonObject()) {
                EntryType entryType = new EntryType(key);
                addFields(entryType, field.getValue().getAsJsonObject());
                allEntities.put(key, entryType);
                property = new DynamicProperty(key, "entry", null, entryType);
            } else {
                String[] kind = field.getValue().getAsString().split(":");
                property = "mulref".equals(kind[0]) ? new MulBasedataProp(key, kind[1])
                        : new DynamicProperty(key, kind[0], kind.length > 1 ? kind[1] : null, null);
                allFields.put(key, property);
            }
            owner.addProperty(property);
        }
    }

    public Map<String, DynamicObjectType> getAllEntities() {
        return allEntities;
    }

    public Map<String, DynamicProperty> getAllFields() {
        return allFields;
    }

    public String getOperationName(String opKey) {
        return operation(opKey).get("name").getAsString();
    }

    @SuppressWarnings("unchecked")
    public List<String> getOperationPlugins(String opKey) {
        return new Gson().fromJson(operation(opKey).get("plugins"), List.class);
    }

    private JsonObject operation(String opKey) {
        JsonObject op = operations.get(opKey);
        if (op == null) {
            throw new IllegalArgumentException(getName() + " has no operation " + opKey);
        }
        return op;
    }
}
