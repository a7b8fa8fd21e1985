/*
 * Static array helpers that delegate to d_2 or to the superclass e_2 and return what those calls
 * give.
 */
package kotlin.y;

import java.util.Comparator;
import java.util.List;

public final class a_2 extends e_2 {
    public static <T> List<T> a(T[] array) {
        return d_2.a(array);
    }

    public static List<Character> c(char[] chars) {
        return e_2.c(chars);
    }

    public static char b(char[] chars) {
        return e_2.b(chars);
    }

    public static <T> T c(T[] array) {
        return e_2.c(array);
    }

    /**
     * Runs d_2.a for its effect, then returns the same destination array object that was passed
     * in, so a caller can chain on it.
     */
    public static Object[] a(Object[] source, Object[] destination, int destinationOffset, int startIndex, int endIndex, int mask, Object marker) {
        d_2.a(source, destination, destinationOffset, startIndex, endIndex, mask, marker);
        return destination;
    }

    public static <T> List<T> c(T[] array, Comparator<? super T> comparator) {
        return e_2.c(array, comparator);
    }
}
