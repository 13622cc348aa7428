package androidx.lifecycle;

/**
 * Stand-in for AndroidX's process lifecycle owner (obfuscated): started (n) and resumed (m)
 * counters, pause (o) and stop (p) sent flags, and its registry (r).
 */
public class E_2 {
    public int n;
    public int m;
    public boolean o;
    public boolean p;
    public u_2 r = new u_2();
}
