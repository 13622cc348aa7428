package support;

import java.util.concurrent.CompletableFuture;

/** A result that completes once and releases whoever waits on it. */
public class MethodResult extends CompletableFuture<Object> {
}
