package vn.daldemex.tierpvp.internal;

import com.google.gson.JsonArray;

/**
 * Danh sách embed của webhook Discord: được ghi thành một mảng JSON chứa embed đã đặt.
 */
public final class JsonPayload {

    private JsonObject data;

    /**
     * Đặt embed của payload.
     *
     * @param data Embed
     */
    public final void setData(JsonObject data) {
        this.data = data;
    }

    final JsonArray toJson() {
        JsonArray array = new JsonArray();
        if (data != null) array.add(data.tree());
        return array;
    }
}
