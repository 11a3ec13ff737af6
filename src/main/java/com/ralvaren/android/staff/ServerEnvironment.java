package com.ralvaren.android.staff;

/**
 * Available server environments.
 */
public enum ServerEnvironment {
    /** Staging server and its API key. */
    STAGING("Staging", "https://stag.staffhub.example", "STAGING_API_KEY_PLACEHOLDER"),
    /** Production server and its API key. */
    PRODUCTION("Production", "https://staffhub.example", "PRODUCTION_API_KEY_PLACEHOLDER"),
    /** Environment without a predefined base URL. */
    CUSTOM("Custom", null, "CUSTOM_API_KEY_PLACEHOLDER");

    /** Human-readable environment name. */
    public final String displayName;
    /** Base URL for this environment, or {@code null} for {@link #CUSTOM}. */
    public final String baseUrl;
    /** Per-environment API key. */
    public final String apiKey;

    ServerEnvironment(String displayName, String baseUrl, String apiKey) {
        this.displayName = displayName;
        this.baseUrl = baseUrl;
        this.apiKey = apiKey;
    }

    /**
     * Returns displayName, so anything that shows an environment as text shows the readable name.
     */
    @Override
    public String toString() {
        return displayName;
    }
}
