package com.easy.caculate.model;

/**
 * A piece of the expression text and the index where it starts (or ends) in the whole text.
 */
public class ModelGet {
    /**
     * Both fields may change after construction. Whether index marks the start or the end depends
     * on the caller.
     */
    private String result;
    private int index;

    public ModelGet(String result, int index) {
        this.result = result;
        this.index = index;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
