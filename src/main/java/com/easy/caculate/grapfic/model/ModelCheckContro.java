package com.easy.caculate.grapfic.model;

/**
 * A structure met while looking for the cursor: how many characters it spans and its text.
 */
public class ModelCheckContro {
    /**
     * When built by getBeforContro, count equals the length of values.
     */
    private final int count;
    private final String values;

    public ModelCheckContro(int count, String values) {
        this.count = count;
        this.values = values;
    }

    public int getCount() {
        return count;
    }

    public String getValues() {
        return values;
    }
}
