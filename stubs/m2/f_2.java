package m2;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics library's screen-view builder (obfuscated name). */
public class f_2 {
    private final Map<String, String> values = new HashMap<>();

    public f_2 f(String screen) {
        values.put("screen", screen);
        return this;
    }

    public Map<String, String> a() {
        return values;
    }
}
