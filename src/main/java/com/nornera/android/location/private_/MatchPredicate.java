/*
 * A two-argument test used by FingerprintMatcher.matches. A true from any registered predicate
 * counts as a match.
 */
package com.nornera.android.location.private_;

public interface MatchPredicate<T> {

  boolean matches(T t1, T t2);

}
