/*
 * Holds the length of one second in milliseconds, for building durations.
 */
package com.allevan.android.goevent.goframework.util;

/**
 * Durations in milliseconds.
 */
public final class Time {
    public static final long GD_SECOND = 1000L;
}
