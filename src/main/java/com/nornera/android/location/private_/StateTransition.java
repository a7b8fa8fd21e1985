/*
 * Holds an int state with the current and previous OutdoorFingerprint and compares by value.
 * previousFingerprint has no getter and is read only by equals, hashCode and toString.
 */
package com.nornera.android.location.private_;

import com.nornera.android.location.LocationEvent;

public class StateTransition implements LocationEvent {

  private int state;

  private OutdoorFingerprint currentFingerprint;

  private OutdoorFingerprint previousFingerprint;

  /**
   * Either fingerprint may be null; nothing is checked.
   */
  public StateTransition(int state,
      OutdoorFingerprint currentFingerprint,
      OutdoorFingerprint previousFingerprint) {
    this.state = state;
    this.currentFingerprint = currentFingerprint;
    this.previousFingerprint = previousFingerprint;
  }

  public int getState() {
    return state;
  }

  public OutdoorFingerprint getCurrentFingerprint() {
    return currentFingerprint;
  }

  @Override
  public boolean equals(Object o) {
    if ( this == o ) {
      return true;
    }
    if ( o == null || getClass() != o.getClass() ) {
      return false;
    }

    StateTransition that = (StateTransition) o;

    if ( state != that.state ) {
      return false;
    }
    // Null-safe comparison: two null fingerprints match, while null against non-null does not.
    if ( currentFingerprint != null ? !currentFingerprint.equals(that.currentFingerprint)
        : that.currentFingerprint != null ) {
      return false;
    }
    return previousFingerprint != null ? previousFingerprint.equals(that.previousFingerprint)
        : that.previousFingerprint == null;

  }

  @Override
  public int hashCode() {
    int result = state;
    // A null fingerprint contributes 0, consistent with equals treating two nulls as equal.
    result = 31 * result + ( currentFingerprint != null ? currentFingerprint.hashCode() : 0 );
    result = 31 * result + ( previousFingerprint != null ? previousFingerprint.hashCode() : 0 );
    return result;
  }

  @Override
  public String toString() {
    return "MovingStateUpdateEvent{" +
        "state=" + state +
        ", currentFingerprint=" + currentFingerprint +
        ", previousFingerprint=" + previousFingerprint +
        '}';
  }

}
