package io.flutter.plugin.platform;

/** Stand-in for a Flutter platform view part (obfuscated): e(value) records the value. */
public class q_2 {
    public Boolean value;

    public void e(boolean value) {
        this.value = value;
    }
}
