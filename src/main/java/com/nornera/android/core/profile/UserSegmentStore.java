/*
 * Contract for fetching user segments and checking whether the stored copy is too old or differs
 * from the current set.
 */
package com.nornera.android.core.profile;

public interface UserSegmentStore
{
	UserSegments getSegments();

	boolean isExpired(long expirationMillis);

	boolean isChanged();
}
