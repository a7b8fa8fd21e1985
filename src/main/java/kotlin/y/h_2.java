/*
 * Collection and list helpers, each forwarding to another class and returning its result
 * unchanged. Most call the superclass r by name; the rest go to j_2, k_2, i_2, n or o.
 */
package kotlin.y;

import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

public final class h_2 extends r {
    public static <T> List<T> a(T... elements) {
        return j_2.a(elements);
    }

    public static <T> int a(Iterable<? extends T> iterable, int index) {
        return k_2.a(iterable, index);
    }

    public static String a(Iterable iterable, CharSequence separator, CharSequence prefix, CharSequence postfix, int limit, CharSequence truncated, kotlin.d0.c.l_2 transform, int mask, Object marker) {
        return r.a(iterable, separator, prefix, postfix, limit, truncated, transform, mask, marker);
    }

    public static <T> T b(Iterable<? extends T> iterable) {
        return r.b(iterable);
    }

    public static <T> Set<T> e(Iterable<? extends T> iterable) {
        return r.e(iterable);
    }

    public static <T> List<T> b(Iterable<? extends T> iterable, int count) {
        return r.b(iterable, count);
    }

    public static int[] a(Collection<Integer> collection) {
        return r.a(collection);
    }

    public static <T> List<T> b(Collection<? extends T> collection) {
        return r.b(collection);
    }

    public static <T> List<T> a(Collection<? extends T> collection, T element) {
        return r.a(collection, element);
    }

    public static <T> List<T> c(Iterable<? extends T> iterable) {
        return r.c(iterable);
    }

    /**
     * The three single-list readers e, d and f each call the same-named r method, and that method
     * decides which element or value they yield.
     */
    public static <T> T e(List<? extends T> list) {
        return r.e(list);
    }

    public static <T> T d(List<? extends T> list) {
        return r.d(list);
    }

    public static <T> T f(List<? extends T> list) {
        return r.f(list);
    }

    public static <T> List<T> b(List<? extends T> list) {
        return j_2.b(list);
    }

    /**
     * Both sorting forms return nothing, so whatever n does to the list is their only outcome.
     */
    public static <T extends Comparable<? super T>> void c(List<T> list) {
        n.c(list);
    }

    public static <T> void a(List<T> list, Comparator<? super T> comparator) {
        n.a(list, comparator);
    }

    public static <T> List<T> a() {
        return j_2.a();
    }

    public static <T> List<T> a(T element) {
        return i_2.a(element);
    }

    /**
     * If j_2.b() returns, throw null raises a NullPointerException, so this method never completes
     * normally.
     */
    public static void b() {
        j_2.b();
        throw null;
    }

    public static <T> boolean a(Collection<? super T> collection, Iterable<? extends T> elements) {
        return o.a(collection, elements);
    }
}
