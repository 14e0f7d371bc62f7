package com.easy.caculate;

/**
 * One process-wide flag; nothing in this class ever resets it.
 */
public class Utils2 {
    /**
     * Set when the exact engine has rewritten a function or a division of the input.
     */
    public static boolean isHaveEdit = false;
}
