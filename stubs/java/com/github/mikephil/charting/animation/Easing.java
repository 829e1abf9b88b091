// Stand-in for the MPAndroidChart 2.2 library's com.github.mikephil.charting.animation.Easing: easing curves of chart animations.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        Linear, EaseInOutQuart;

        /** The animation's progress for the elapsed fraction t (0..1). */
        public float getInterpolation(float t) {
            if (this == Linear) {
                return t;
            }
            t *= 2f;
            if (t < 1f) {
                return 0.5f * t * t * t * t;
            }
            t -= 2f;
            return -0.5f * (t * t * t * t - 2f);
        }
    }
}
