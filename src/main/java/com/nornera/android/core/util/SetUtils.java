package com.nornera.android.core.util;

import java.util.HashSet;
import java.util.Set;

public final class SetUtils
{

    /**
     * Compare two objects considering also the case of null objects
     * @param left the left object
     * @param right the right object
     * @return <code>true</code> if the objects are equals
     */
    public static boolean areEqual(Object left, Object right)
    {
        return ((left == null) ? (right == null) : left.equals(right));
    }

    private static <T> Set<T> intersection(Set<T> left, Set<T> right)
    {
        Set<T> intersection = new HashSet<>(left);
        intersection.retainAll(right);
        return intersection;
    }

    public static <T> float similarity(Set<T> left, Set<T> right)
    {
        Set<T> intersection = intersection(left, right);
        //size(intersection) / size(union) is equivalent to the following
        int union = left.size() + right.size() - intersection.size();

        // Two empty sets give 0, not 1.
        return (union != 0) ? (float) intersection.size() / (float) union : 0.0f;
    }

}
