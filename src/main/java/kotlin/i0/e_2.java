/*
 * Static text helpers, each passing every argument unchanged to o, n, m_2, f_2 or its superclass q
 * and returning that result. Which class runs is fixed per overload, not per call, so two
 * overloads with the same name may reach different classes.
 */
package kotlin.i0;

import java.io.IOException;
import java.util.List;

public final class e_2 extends q {
    /**
     * Returns nothing; any IOException from the appendable passes out through the throws clause.
     */
    public static <T> void a(Appendable appendable, T element, kotlin.d0.c.l_2<? super T, ? extends CharSequence> transform) throws IOException {
        f_2.a(appendable, element, transform);
    }

    /**
     * Overloads with the same name are told apart by the type of the search value: a char here and
     * a String in the next method, both reaching o.a.
     */
    public static int a(CharSequence text, char chr, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return o.a(text, chr, startIndex, ignoreCase, mask, marker);
    }

    public static int a(CharSequence text, String string, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return o.a(text, string, startIndex, ignoreCase, mask, marker);
    }

    public static Integer a(String text) {
        return m_2.a(text);
    }

    public static String a(String text, char oldChar, String newValue, int mask, Object marker) {
        return o.a(text, oldChar, newValue, mask, marker);
    }

    /**
     * This version goes to o.a, while the overload below, which adds an ignoreCase flag, goes to
     * n.a instead.
     */
    public static String a(String text, String oldValue, String newValue, int mask, Object marker) {
        return o.a(text, oldValue, newValue, mask, marker);
    }

    public static String a(String text, String oldValue, String newValue, boolean ignoreCase, int mask, Object marker) {
        return n.a(text, oldValue, newValue, ignoreCase, mask, marker);
    }

    public static boolean a(CharSequence text) {
        return n.a(text);
    }

    public static boolean a(CharSequence text, CharSequence other, boolean ignoreCase) {
        return o.a(text, other, ignoreCase);
    }

    public static boolean a(CharSequence text, CharSequence other, boolean ignoreCase, int mask, Object marker) {
        return o.a(text, other, ignoreCase, mask, marker);
    }

    public static boolean a(String text, String other, boolean ignoreCase, int mask, Object marker) {
        return n.a(text, other, ignoreCase, mask, marker);
    }

    public static int b(CharSequence text, String string, int startIndex, boolean ignoreCase, int mask, Object marker) {
        return o.b(text, string, startIndex, ignoreCase, mask, marker);
    }

    public static Long b(String text) {
        return m_2.b(text);
    }

    public static String b(String text, String oldValue, String newValue, int mask, Object marker) {
        return o.b(text, oldValue, newValue, mask, marker);
    }

    /**
     * This short form and the one after it, which adds mask and marker, both reach n.b.
     */
    public static boolean b(String text, String suffix, boolean ignoreCase) {
        return n.b(text, suffix, ignoreCase);
    }

    public static boolean b(String text, String suffix, boolean ignoreCase, int mask, Object marker) {
        return n.b(text, suffix, ignoreCase, mask, marker);
    }

    public static String b(String text, char oldChar, String newValue, int mask, Object marker) {
        return o.b(text, oldChar, newValue, mask, marker);
    }

    /**
     * Unlike most methods here, this one and f call the superclass q by name.
     */
    public static String c(String text, int count) {
        return q.c(text, count);
    }

    public static kotlin.y.g_2 d(CharSequence text) {
        return o.d(text);
    }

    public static CharSequence e(CharSequence text) {
        return o.e(text);
    }

    public static char f(CharSequence text) {
        return q.f(text);
    }

    /**
     * Returns a raw List, so its element type is not checked at compile time.
     */
    public static List a(CharSequence text, String[] delimiters, boolean ignoreCase, int limit, int mask, Object marker) {
        return o.a(text, delimiters, ignoreCase, limit, mask, marker);
    }
}
