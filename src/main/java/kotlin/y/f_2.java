/*
 * Wraps the array with Arrays.asList, giving a fixed-size list backed by the array, so writes to
 * the list go through to the array.
 */
package kotlin.y;

import java.util.Arrays;
import java.util.List;

class f_2 {
    static <T> List<T> a(T[] array) {
        return Arrays.asList(array);
    }
}
