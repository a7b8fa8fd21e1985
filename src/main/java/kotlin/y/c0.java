/*
 * Builds a Set from varargs by forwarding the array to e0.a.
 */
package kotlin.y;

import java.util.Set;

public final class c0 extends f0 {
    public static <T> Set<T> a(T... elements) {
        return e0.a(elements);
    }
}
