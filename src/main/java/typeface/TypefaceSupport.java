/*
 * Shares one PlatformCompat instance, created when the class loads, for building typefaces.
 */
package typeface;

import platform.PlatformCompat;

public final class TypefaceSupport {
    public static final PlatformCompat impl = new PlatformCompat();

    private TypefaceSupport() {}
}
