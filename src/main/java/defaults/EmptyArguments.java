/*
 * Holds one shared, immutable empty map for use as default arguments.
 */
package defaults;

import java.util.Collections;
import java.util.Map;

public final class EmptyArguments {
    public static final Map<Object, Object> INSTANCE = Collections.emptyMap();

    private EmptyArguments() {}
}
