package cn.com.calrezo.patient.yanhuatalk.activity;

import android.graphics.Matrix;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.utils.OptionsUtils;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Shows one image (extra "image3", a URL) over the whole screen; pinch to zoom, drag to move, a
 * tap closes it.
 */
public class MatrixImageActivity extends BaseActivity {
    private final Matrix matrix = new Matrix();
    private ImageView imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_matrix_image);
        imageView = (ImageView) findViewById(R.id.iv_image);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image3"), imageView,
                OptionsUtils.options(R.drawable.icon_service));
        final ScaleGestureDetector scale = new ScaleGestureDetector(this,
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(),
                                detector.getFocusX(), detector.getFocusY());
                        apply();
                        return true;
                    }
                });
        final GestureDetector gestures = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                matrix.postTranslate(-dx, -dy);
                apply();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                finish();
                return true;
            }
        });
        imageView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (imageView.getScaleType() != ImageView.ScaleType.MATRIX) {
                    // Zooming starts from the fitted picture as shown.
                    matrix.set(imageView.getImageMatrix());
                    imageView.setScaleType(ImageView.ScaleType.MATRIX);
                }
                scale.onTouchEvent(event);
                if (!scale.isInProgress()) {
                    gestures.onTouchEvent(event);
                }
                return true;
            }
        });
    }

    private void apply() {
        imageView.setImageMatrix(matrix);
    }
}
