/*
 * Exposes the PostHogEvent class as a java.lang.reflect.Type value.
 */
package eventqueue;

import com.posthog.PostHogEvent;
import java.lang.reflect.Type;

public final class EventTypeToken {
    public final Type type = PostHogEvent.class;
}
