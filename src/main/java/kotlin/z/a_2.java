/*
 * Compares two Comparable values by forwarding both to b_2.a and returning its int.
 */
package kotlin.z;

public final class a_2 extends d_2 {
    public static <T extends Comparable<?>> int a(T first, T second) {
        return b_2.a(first, second);
    }
}
