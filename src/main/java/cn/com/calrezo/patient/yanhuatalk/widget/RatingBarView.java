/*
 * Builds five star TextViews in code and keeps the rating in one field. setRating repaints every
 * star from that field. A tap sets a whole-number rating and then notifies the listener.
 */
package cn.com.calrezo.patient.yanhuatalk.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Five stars in a row; a tap on star n sets the rating to n and tells the listener. Starts at 0
 * (no rating).
 */
public class RatingBarView extends LinearLayout {

    /** Told each time the rating changes. */
    public interface OnRatingChangeListener {
        void onRatingChange(float ratingCount);
    }

    private static final int STARS = 5;
    private OnRatingChangeListener listener;
    private float rating;

    public RatingBarView(Context context) {
        this(context, null);
    }

    public RatingBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        for (int i = 0; i < STARS; i++) {
            // Copied into a final local so that each star's listener keeps its own value, e.g. the
            // third star sets 3; the loop variable itself keeps changing.
            final int count = i + 1;
            TextView star = new TextView(context);
            // The text size is in sp, while the padding is in raw pixels.
            star.setTextSize(32);
            star.setPadding(8, 0, 8, 0);
            star.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(count);
                    if (listener != null) {
                        // Only taps notify the listener; a call to setRating from code does not,
                        // and a tap on the current star notifies again with the same value.
                        listener.onRatingChange(rating);
                    }
                }
            });
            addView(star);
        }
        // This runs after all five children are added, because setRating reads them with
        // getChildAt.
        setRating(0);
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    public float getRating() {
        return rating;
    }

    public void setRating(float rating) {
        this.rating = rating;
        for (int i = 0; i < STARS; i++) {
            TextView star = (TextView) getChildAt(i);
            // A star is filled while its index is below the rating, so a fractional rating rounds
            // up: 2.5 fills indices 0, 1 and 2, which is three stars.
            star.setText(i < rating ? "★" : "☆");
            star.setTextColor(i < rating ? Color.rgb(0xF5, 0xA6, 0x23) : Color.GRAY);
        }
    }
}
