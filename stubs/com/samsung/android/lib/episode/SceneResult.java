package com.samsung.android.lib.episode;

/** Stand-in for the backup library's restore result of one scene. */
public class SceneResult {
    public enum ResultType { RESULT_OK, RESULT_SKIP, RESULT_FAIL }

    public enum ErrorType { NONE, DEFAULT_VALUE, NOT_SUPPORTED }

    private final String key;
    private final ResultType result;
    private final ErrorType errorType;

    private SceneResult(String key, ResultType result, ErrorType errorType) {
        this.key = key;
        this.result = result;
        this.errorType = errorType;
    }

    public String getKey() {
        return key;
    }

    public ResultType getResult() {
        return result;
    }

    public ErrorType getErrorType() {
        return errorType;
    }

    public static class Builder {
        private final String key;
        private ResultType result;
        private ErrorType errorType = ErrorType.NONE;

        public Builder(String key) {
            this.key = key;
        }

        public Builder setResult(ResultType result) {
            this.result = result;
            return this;
        }

        public Builder setErrorType(ErrorType errorType) {
            this.errorType = errorType;
            return this;
        }

        /** Null until a result is set. */
        public SceneResult build() {
            return result == null ? null : new SceneResult(key, result, errorType);
        }
    }
}
