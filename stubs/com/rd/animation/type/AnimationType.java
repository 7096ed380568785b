/*
 * Stand-in for com.rd.animation.type.AnimationType (PageIndicatorView, not served): how
 * PageIndicatorView shows the selected dot. SCALE draws the other dots smaller than the selected one.
 */
package com.rd.animation.type;

public enum AnimationType {
    SCALE
}
