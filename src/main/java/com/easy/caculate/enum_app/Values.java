package com.easy.caculate.enum_app;

/**
 * The stored values the expression text can name.
 */
public class Values {
    /**
     * Final, so m29X always returns "0", unlike ans.
     */
    private static final String X = "0";
    /**
     * The last answer, put in for "Ans".
     */
    public static String ans = "0";

    /**
     * The stored value of X.
     */
    public static String m29X() {
        return X;
    }
}
