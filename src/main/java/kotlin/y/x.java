/*
 * Forwards an int helper to z.a and a Map builder over kotlin.n elements to a0.a.
 */
package kotlin.y;

import java.util.Map;

public final class x extends b0 {
    public static int a(int expectedSize) {
        return z.a(expectedSize);
    }

    public static <K, V> Map<K, V> a(Iterable<? extends kotlin.n<? extends K, ? extends V>> iterable) {
        return a0.a(iterable);
    }
}
