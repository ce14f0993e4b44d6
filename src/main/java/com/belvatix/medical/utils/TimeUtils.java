package com.belvatix.medical.utils;

/**
 * TimeUtil under the other name in use.
 */
public class TimeUtils extends TimeUtil {
}
