package com.adobe.mediacore;

import com.adobe.mediacore.metadata.Metadata;

/** Stand-in for Adobe's player API: a media URL and its kind, as the player is given it. */
public class MediaResource {
    /** The kind of media, by its MIME type. */
    public enum Type {
        HLS("application/x-mpegURL");

        private final String value;

        Type(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private final String url;
    private final Type type;
    private final Metadata metadata;

    public MediaResource(String url, Type type, Metadata metadata) {
        this.url = url;
        this.type = type;
        this.metadata = metadata;
    }

    public String getUrl() {
        return url;
    }

    public Type getType() {
        return type;
    }

    public Metadata getMetadata() {
        return metadata;
    }
}
