package callbacks;

import internal.MetadataStore;

/** Receives the outcome of an emoji font load; supplied by the caller. */
public interface LoaderCallback {
    void onLoaded(MetadataStore metadata);

    void onFailed(Throwable error);
}
