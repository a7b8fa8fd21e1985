/*
 * Combines pairwise comparisons of two items of one type. score asks every MatchScorer and keeps
 * the answer of the heaviest one that decided. matches returns true as soon as any MatchPredicate
 * agrees. Both sets are fixed when the matcher is built.
 */
package com.nornera.android.location.private_;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FingerprintMatcher<T> {

  private Set<MatchScorer<T>> scorers;
  private Set<MatchPredicate<T>> predicates;

  /**
   * Both collections are copied into HashSets, so scorers or predicates that are equal collapse
   * into one. Two GpsDistanceScorer objects with the same maxDistance count once.
   */
  public FingerprintMatcher(Collection<MatchScorer<T>> scorers, Collection<MatchPredicate<T>> predicates) {
    this.scorers = new HashSet<>(scorers);
    this.predicates = new HashSet<>(predicates);
  }

  // Returns the non-zero score of the heaviest scorer that could decide, or 0 if none could
  public int score(T t1, T t2) {
    int result = 0;

    int weight = 0;
    for (MatchScorer<T> scorer : scorers) {
      int score = scorer.score(t1, t2);
      // Example: GPS returns 2 (weight 1) and Wi-Fi returns 1 (weight 3). If GPS comes first, the
      // result is 2 and then becomes 1. If Wi-Fi comes first, GPS is skipped. Either way the
      // result is 1. With equal weights, the first one in HashSet order wins.
      if (score != 0 && scorer.weight() > weight) {
        result = score;
        weight = scorer.weight();
      }
    }

    return result;
  }

  /**
   * No predicates, or none matching, gives false. The loop stops at the first true.
   */
  public boolean matches(T t1, T t2) {
    for (MatchPredicate<T> predicate : predicates) {
      if (predicate.matches(t1, t2)) {
        return true;
      }
    }
    return false;
  }

}
