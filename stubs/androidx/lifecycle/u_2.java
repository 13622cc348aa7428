package androidx.lifecycle;

/** Stand-in for AndroidX's lifecycle registry (obfuscated): e(event) moves to the event's state. */
public class u_2 {
    public String state = "INITIALIZED";

    public void e(l_2 event) {
        state = event.state;
    }
}
