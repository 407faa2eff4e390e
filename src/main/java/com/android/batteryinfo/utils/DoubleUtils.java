/*
 * Divides in BigDecimal with half-up rounding; e.g. div(1, 8, 2) gives 0.13. A v2 of 0 throws
 * ArithmeticException.
 */
package com.android.batteryinfo.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class DoubleUtils {

    /**
     * v1 / v2, rounded half up to scale decimals.
     */
    public static double div(double v1, double v2, int scale) {
        return BigDecimal.valueOf(v1).divide(BigDecimal.valueOf(v2), scale, RoundingMode.HALF_UP).doubleValue();
    }
}
