package internal;

import android.graphics.Typeface;

/** The emoji typeface with the metadata read from its font file. */
public final class MetadataStore {
    public final Typeface typeface;
    public final byte[] metadata;

    public MetadataStore(Typeface typeface, byte[] metadata) {
        this.typeface = typeface;
        this.metadata = metadata;
    }
}
