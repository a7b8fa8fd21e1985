/*
 * Static entry points that pass their arguments straight to h_2 and return its result. The only
 * exception is the Iterator overload, which goes to f_2.
 */
package kotlin.h0;

import java.util.Iterator;
import java.util.List;

import kotlin.d0.c.l_2;

public final class c_2 extends h_2 {
    public static <T, R> b_2<R> a(b_2<? extends T> sequence, l_2<? super T, ? extends R> transform) {
        return h_2.a(sequence, transform);
    }

    public static <T> Iterable<T> b(b_2<? extends T> sequence) {
        return h_2.b(sequence);
    }

    public static <T> List<T> c(b_2<? extends T> sequence) {
        return h_2.c(sequence);
    }

    /**
     * Takes raw types and passes mask and marker through untouched, so no generic type checks
     * happen here.
     */
    public static String a(b_2 sequence, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, l_2 transform, int mask, Object marker) {
        return h_2.a(sequence, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static <T> b_2<T> a(Iterator<? extends T> it) {
        return f_2.a(it);
    }
}
