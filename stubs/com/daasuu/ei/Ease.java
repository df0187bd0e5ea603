// Stand-in for the EasingInterpolator library's Ease: the easing curves an EasingInterpolator can
// follow. Only the one the app uses is here.
package com.daasuu.ei;

public enum Ease {
    BOUNCE_OUT
}
