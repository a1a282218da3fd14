package vn.daldemex.tierpvp.internal;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * Đối tượng JSON cho nội dung webhook Discord, ghi ra văn bản bằng cây JSON của Gson.
 */
public final class JsonObject {

    private final com.google.gson.JsonObject tree = new com.google.gson.JsonObject();

    /**
     * Đặt một giá trị: số, văn bản, một JsonObject khác hoặc một JsonPayload.
     *
     * @param key   Khóa
     * @param value Giá trị
     */
    public final void put(String key, Object value) {
        tree.add(key, toElement(value));
    }

    private static JsonElement toElement(Object value) {
        if (value instanceof JsonObject) return ((JsonObject) value).tree;
        if (value instanceof JsonPayload) return ((JsonPayload) value).toJson();
        if (value instanceof Number) return new JsonPrimitive((Number) value);
        return new JsonPrimitive(String.valueOf(value));
    }

    final com.google.gson.JsonObject tree() {
        return tree;
    }

    /** Văn bản JSON; Gson thoát dấu nháy, xuống dòng và emoji. */
    @Override
    public String toString() {
        return tree.toString();
    }
}
