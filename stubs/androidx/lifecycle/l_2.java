package androidx.lifecycle;

/** Stand-in for AndroidX's Lifecycle.Event (obfuscated), each with the state it leads to. */
public enum l_2 {
    ON_PAUSE("STARTED"),
    ON_STOP("CREATED");

    public final String state;

    l_2(String state) {
        this.state = state;
    }
}
