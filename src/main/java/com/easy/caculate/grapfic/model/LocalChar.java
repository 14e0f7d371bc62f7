package com.easy.caculate.grapfic.model;

/**
 * A drawn character and the box it stands in, so that a tap can be matched to it.
 */
public record LocalChar(char caculate, float xCenter, float yMiddle, float width, float height) {
}
