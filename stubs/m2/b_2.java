package m2;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the analytics library's configuration builder (obfuscated name). */
public class b_2 {
    private final Map<String, String> values = new HashMap<>();

    public b_2 n(String trackingId) {
        values.put("trackingId", trackingId);
        return this;
    }

    public b_2 p(String version) {
        values.put("version", version);
        return this;
    }

    public Map<String, String> a() {
        return values;
    }
}
