/*
 * Callback that hands back a Bitmap together with the ImageView iocn.
 */
package cn.com.calrezo.patient.yanhuatalk.logic;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface ImgCallBack {
    void resultImgCall(ImageView iocn, Bitmap bm);
}
