/*
 * Offers static int and long helpers that each pass their arguments unchanged to the same-named
 * static method of g_2 and return its result. Overloads are chosen only by parameter count and
 * primitive type.
 */
package kotlin.f0;

public final class e_2 extends g_2 {
    public static int a(int value, int other) {
        return g_2.a(value, other);
    }

    public static long a(long value, long other) {
        return g_2.a(value, other);
    }

    public static int a(int value, int first, int second) {
        return g_2.a(value, first, second);
    }

    public static int b(int value, int other) {
        return g_2.b(value, other);
    }

    public static long b(long value, long other) {
        return g_2.b(value, other);
    }

    public static b_2 c(int value, int that) {
        return g_2.c(value, that);
    }

    public static d_2 d(int value, int to) {
        return g_2.d(value, to);
    }
}
