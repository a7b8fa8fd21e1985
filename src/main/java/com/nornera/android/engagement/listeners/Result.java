package com.nornera.android.engagement.listeners;

import com.nornera.android.core.data.CoreException;

/**
 * Result of a single task returned. This class is for internal use only
 */

public class Result<G> {

  /**
   * Both fields are package-private and are set directly by code in the same package.
   */
  G result;

  CoreException error;

}
