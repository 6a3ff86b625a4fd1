// Stand-in for the SDK core's JSON binding: fills each @JsonProp field from the key it names.
package com.fenvitix.tools.json;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class JsonSerializable {
    public JsonSerializable() {
    }

    public JsonSerializable(JSONObject json) throws JSONException {
        for (Field field : getClass().getFields()) {
            JsonProp prop = field.getAnnotation(JsonProp.class);
            if (prop == null || json.isNull(prop.value())) {
                continue;
            }
            JsonList list = field.getAnnotation(JsonList.class);
            Object value = list != null
                    ? readList(json.getJSONArray(prop.value()), list.value())
                    : readValue(json.get(prop.value()), field.getType());
            try {
                field.set(this, value);
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new JSONException("can not set " + field.getName() + ": " + e.getMessage());
            }
        }
    }

    private static List<Object> readList(JSONArray array, String elementClass) throws JSONException {
        List<Object> values = new ArrayList<>();
        try {
            Class<?> type = Class.forName(elementClass);
            for (int i = 0; i < array.length(); i++) {
                values.add(readValue(array.get(i), type));
            }
        } catch (ClassNotFoundException e) {
            throw new JSONException("unknown list class " + elementClass);
        }
        return values;
    }

    private static Object readValue(Object value, Class<?> type) throws JSONException {
        if (type == String.class) {
            return value.toString();
        } else if (type == int.class || type == Integer.class) {
            return number(value).intValue();
        } else if (type == long.class || type == Long.class) {
            return number(value).longValue();
        } else if (type == double.class || type == Double.class) {
            return number(value).doubleValue();
        } else if (type == boolean.class || type == Boolean.class) {
            return value;
        } else if (JsonSerializable.class.isAssignableFrom(type)) {
            try {
                return type.getConstructor(JSONObject.class).newInstance((JSONObject) value);
            } catch (ReflectiveOperationException e) {
                throw new JSONException("can not read " + type.getName() + ": " + e.getCause());
            }
        }
        throw new JSONException("unsupported field type " + type.getName());
    }

    private static Number number(Object value) throws JSONException {
        try {
            return value instanceof Number ? (Number) value : new BigDecimal(value.toString());
        } catch (NumberFormatException e) {
            throw new JSONException("not a number: " + value);
        }
    }
}
