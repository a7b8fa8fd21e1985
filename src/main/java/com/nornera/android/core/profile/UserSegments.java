/*
 * Wraps a segment set and keeps the given reference without copying it, so later changes to that
 * set show through.
 */
package com.nornera.android.core.profile;

import java.util.Set;

public final class UserSegments
{
	private Set<String> segments;

	public UserSegments(Set<String> segments)
	{
		this.segments = segments;
	}

	public Set<String> getSegments()
	{
		return segments;
	}
}
