package com.nornera.android.core.util;

import android.util.Log;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;

public class ProxyFactory
{

    /**
     *
     * @param iface the class that represents this operation
     * @param handler the handler of this class operations
     * @param <T> the type of operation
     * @return a new object that implements the {@param iface} interface.
     * Any method call on this object will be handled by {@param handler}
     */
    public static <T> T create(Class<T> iface, InvocationHandler handler)
    {
        // The proxy lives in the interface's class loader and implements only that interface.
        return (T)Proxy.newProxyInstance(iface.getClassLoader(),
                new Class[]{iface},
                handler);
    }

    public static <T> T create(Class<T> iface, String logTag, String reason)
    {
        return ProxyFactory.create(iface,
                createFailingHandler(logTag, reason));
    }

    /**
     * Each call logs the method, reason and stack, then returns a default value so callers keep
     * going.
     */
    public static InvocationHandler createFailingHandler(final String logTag, final String reason)
    {
        return new InvocationHandler()
        {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args)
                    throws Throwable
            {
                Log.e(logTag,
                        "Method call failed for method: " +
                                method.getName() +
                                ". Reason: " +
                                reason +
                                " - Stacktrace: " +
                                Arrays.toString(Thread.currentThread().getStackTrace()));

                // Primitive return types need a non-null boxed zero or false; returning null for
                // them would throw on unboxing.
                switch (method.getReturnType().toString())
                {
                    case "boolean":
                        return false;
                    case "byte":
                        return (byte) 0;
                    case "short":
                        return (short) 0;
                    case "int":
                        return 0;
                    case "long":
                        return 0L;
                    case "float":
                        return 0f;
                    case "double":
                        return 0d;
                }

                // Object and void return types get null.
                return null;
            }

        };
    }

}
