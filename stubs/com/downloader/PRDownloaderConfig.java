// Stand-in for PRDownloader (not served): connection settings for the HTTP downloads.
// Resuming always works from the temp file, so the database switch is accepted and ignored.
package com.downloader;

public class PRDownloaderConfig {
    private final int readTimeout;
    private final int connectTimeout;

    private PRDownloaderConfig(Builder builder) {
        this.readTimeout = builder.readTimeout;
        this.connectTimeout = builder.connectTimeout;
    }

    public int getReadTimeout() { return readTimeout; }

    public int getConnectTimeout() { return connectTimeout; }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        int readTimeout = 20_000;
        int connectTimeout = 20_000;

        public Builder setReadTimeout(int readTimeout) { this.readTimeout = readTimeout; return this; }

        public Builder setConnectTimeout(int connectTimeout) { this.connectTimeout = connectTimeout; return this; }

        public Builder setDatabaseEnabled(boolean enabled) { return this; }

        public PRDownloaderConfig build() { return new PRDownloaderConfig(this); }
    }
}
