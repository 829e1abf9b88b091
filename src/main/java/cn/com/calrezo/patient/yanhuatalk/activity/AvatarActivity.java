/*
 * Shows the current user's avatar as a full-width square and closes on touch. init fetches the
 * user from WebService, sizes the ImageView to the screen width on both sides, initialises the
 * shared ImageLoader if needed and builds the display options. onCreate then loads the avatar URL
 * with a progress dialog while loading, or shows the default drawable when the avatar is empty or
 * "default.png". With no current user, nothing is loaded.
 */
package cn.com.calrezo.patient.yanhuatalk.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.CurrentUser;
import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import cn.com.calrezo.patient.yanhuatalk.widget.CustomProgressDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class AvatarActivity extends BaseActivity {
    /**
     * getInstance returns the library's shared loader, which is why init checks isInited before
     * configuring it.
     */
    ImageLoader imageLoader = ImageLoader.getInstance();
    DisplayImageOptions options;
    CurrentUser currentUser;

    ImageView ivAvatar;

    CustomProgressDialog pdLoading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_avatar);
        this.init();
        if (currentUser != null) {
            // The else below pairs with this inner if, not with the null check on currentUser.
            if (!TextUtils.isEmpty(currentUser.getAvatar()) && !currentUser.getAvatar().equals("default.png"))
                imageLoader.displayImage(currentUser.getAvatar(), ivAvatar, options, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // Every end state (failed, complete or cancelled) dismisses the dialog
                        // that is shown here.
                        pdLoading.show();
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        pdLoading.dismiss();
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        pdLoading.dismiss();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        pdLoading.dismiss();
                    }
                });
            else
                ivAvatar.setBackgroundResource(R.drawable.default_avatar);
        }
    }

    private void init() {
        currentUser = WebService.getCurrentUser();
        pdLoading = CustomProgressDialog.createDialog(this);

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The display width in pixels; it is used for both sides to make the view square.
        int width = wm.getDefaultDisplay().getWidth();

        ivAvatar = (ImageView) findViewById(R.id.iv_avatar_fullscreen);
        // RelativeLayout.LayoutParams assumes the ImageView's parent is a RelativeLayout.
        ivAvatar.setLayoutParams(new RelativeLayout.LayoutParams(width, width));
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).build();

        // Initialising only when not already done keeps any configuration set elsewhere in the
        // process.
        if (!imageLoader.isInited())
            imageLoader.init(config);
        // EXACTLY scales the image to the view's size, RoundedBitmapDisplayer(5) rounds the
        // corners by 5, the default avatar shows while loading, and memory and disk caching avoid
        // a second download.
        options = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .displayer(new RoundedBitmapDisplayer(5))
                .showImageOnLoading(R.drawable.default_avatar)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch events that no view consumes reach this method; the first one finishes the
        // activity, and the event is consumed.
        finish();
        return true;
    }
}
