package com.easy.caculate.enum_app;

/**
 * The kind of screen the bar is laid out for.
 */
public enum TYPE_PHUONG_TRINH {
    /**
     * This is the only kind listed; no other value can be passed.
     */
    GRAPH
}
