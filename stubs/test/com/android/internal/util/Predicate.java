/*
 * Stand-in for a hidden class of the Android platform (the host): Fresco 0.9.0 uses it and the
 * SDK 35 jar that Robolectric runs on lacks it. On the test class path only.
 */
package com.android.internal.util;

public interface Predicate<T> {
    boolean apply(T t);
}
