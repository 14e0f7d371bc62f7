package com.easy.caculate.model;

/**
 * A pair of coefficients read from the expression text, such as a root's degree and radicand.
 */
public class HeSo {
    /**
     * In the shown callers, heso1 is the first part, such as a degree, base or function, and heso2
     * the second.
     */
    private final String heso1;
    private final String heso2;

    public HeSo(String heso1, String heso2) {
        this.heso1 = heso1;
        this.heso2 = heso2;
    }

    public String getHeso1() {
        return heso1;
    }

    public String getHeso2() {
        return heso2;
    }
}
