package com.easy.caculate.grapfic.model;

/**
 * Where a drawn piece ends and how many characters of the text it took.
 */
public record DrawModel(float xEnd, float yEnd, int count) {
}
