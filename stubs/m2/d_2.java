package m2;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics library's event builder (obfuscated name). */
public class d_2 {
    private final Map<String, String> values = new HashMap<>();

    public d_2 h(String screen) {
        values.put("screen", screen);
        return this;
    }

    public d_2 g(String event) {
        values.put("event", event);
        return this;
    }

    public d_2 f(Map<String, String> dimensions) {
        values.putAll(dimensions);
        return this;
    }

    public Map<String, String> a() {
        return values;
    }
}
