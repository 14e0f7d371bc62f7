package com.easy.caculate.grapfic.model;

/**
 * Where a measured piece of text would end.
 */
public record MeasurFracMode(float xEnd) {
}
