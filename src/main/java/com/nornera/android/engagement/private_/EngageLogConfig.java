/*
 * Supplies a static log filter that accepts only the exact tag "engage". The match is
 * case-sensitive, so "Engage" is rejected, and a null tag throws from the String switch.
 */
package com.nornera.android.engagement.private_;

import com.nornera.android.core.data.CoreException;
import com.nornera.android.core.data.LogConfig;
import com.nornera.android.core.data.LogFilter;

import java.util.Objects;

/**
 * Defines Engage SDK's specific log configuration.
 */
public class EngageLogConfig extends LogConfig
{
  public static final LogFilter engageLogFilter = new LogFilter()
  {
    @Override
    public boolean accepts(String tag)
    {
      switch (tag)
      {
        case "engage":
          return true;
        default:
          return false;
      }
    }

    @Override
    public void validate(String any) throws CoreException
    {
      // Only null is rejected; any non-null string passes.
      Objects.requireNonNull(any);
    }
  };
}
