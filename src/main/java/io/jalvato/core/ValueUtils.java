package io.jalvato.core;

import java.util.Collection;
import java.util.Map;

public class ValueUtils {

    /**
     * Null, an empty text, collection or map, and an object that serializes to an empty JSON
     * object (such as a CommerceProduct with nothing set) count as empty.
     */
    public static boolean isEmpty(Object value) {
        if (value == null) {
            return true;
        } else if (value instanceof CharSequence) {
            return ((CharSequence) value).length() == 0;
        } else if (value instanceof Collection) {
            return ((Collection) value).isEmpty();
        } else if (value instanceof Map) {
            return ((Map) value).isEmpty();
        } else if (value instanceof JsonSerializable) {
            return ((JsonSerializable) value).toJson().length() == 0;
        }
        return false;
    }
}
