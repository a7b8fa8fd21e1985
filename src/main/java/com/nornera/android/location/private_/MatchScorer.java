package com.nornera.android.location.private_;

/**
 * Pairwise comparison that returns a verdict and a priority weight.
 */
public interface MatchScorer<T> {

  // 0 when undecided, 1 when both look alike, 2 when they differ
  int score(T t1, T t2);

  /**
   * A higher weight takes precedence in FingerprintMatcher.
   */
  int weight();

}
