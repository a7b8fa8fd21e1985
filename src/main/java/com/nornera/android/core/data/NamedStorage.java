/*
 * An exception that carries only a name, which it passes to its parent.
 */
package com.nornera.android.core.data;

public class NamedStorage extends UrlException
{
    public NamedStorage(String name)
    {
        super(name);
    }
}
