package com.samsung.android.lib.episode;

/** Stand-in for the backup library's scene: one key and its backed-up value. */
public class Scene {
    private final String key;
    private final String value;

    private Scene(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    public static class Builder {
        private final String key;
        private String value;

        public Builder(String key) {
            this.key = key;
        }

        public Builder setValue(String value) {
            this.value = value;
            return this;
        }

        /** Null without a key: such a scene can't be backed up. */
        public Scene build() {
            return key == null ? null : new Scene(key, value);
        }
    }
}
