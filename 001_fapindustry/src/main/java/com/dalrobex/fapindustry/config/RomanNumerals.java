/*
 * Formats positive integers below 4000 as Roman numerals by greedy subtraction over a descending
 * value table, and falls back to decimal outside that range.
 */
package com.dalrobex.fapindustry.config;

import java.util.LinkedHashMap;
import java.util.Map;

public final class RomanNumerals {
    private static final Map<Integer, String> VALUES = buildValues();

    private RomanNumerals() {
    }

    private static Map<Integer, String> buildValues() {
        // LinkedHashMap keeps insertion order, so iteration runs from largest to smallest as the
        // greedy loop needs.
        Map<Integer, String> values = new LinkedHashMap<>();
        values.put(1000, "M");
        values.put(900, "CM");
        values.put(500, "D");
        values.put(400, "CD");
        values.put(100, "C");
        values.put(90, "XC");
        values.put(50, "L");
        values.put(40, "XL");
        values.put(10, "X");
        values.put(9, "IX");
        values.put(5, "V");
        values.put(4, "IV");
        values.put(1, "I");
        return values;
    }

    public static String format(int value) {
        // Zero and negatives both return "0"; 4000 and above return plain digits.
        if (value <= 0) {
            return String.valueOf(Math.max(0, value));
        }
        if (value >= 4000) {
            return String.valueOf(value);
        }
        StringBuilder result = new StringBuilder();
        int remaining = value;
        // Example: 1994 appends M, CM, XC and IV, giving MCMXCIV.
        for (Map.Entry<Integer, String> entry : VALUES.entrySet()) {
            while (remaining >= entry.getKey()) {
                result.append(entry.getValue());
                remaining -= entry.getKey();
            }
        }
        return result.toString();
    }
}
