package cn.com.calrezo.patient.yanhuatalk.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.R;
import cn.com.calrezo.patient.yanhuatalk.domain.NavBarItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The side menu of the image archive's add button: a panel sliding in from the right with one row
 * per NavBarItem. "camera" takes a picture: the camera writes it to a new file, whose path goes to
 * the screen's static path, and the screen's onActivityResult (request TAKE_PICTURE = 0) adds it to
 * Bimp.drr and opens PublishedActivity. Every tap closes the menu and is handed to navigateTo.
 */
public class DorisSideBarNext {
    public static final String TAG_CAMERA = "camera";
    public static final String TAG_CANCEL = "cancel";
    private static final int TAKE_PICTURE = 0;

    public interface SideItemClickEvent {
        void navigateTo(String tagName);
    }

    public static List<NavBarItem> getDefalutItems() {
        List<NavBarItem> items = new ArrayList<NavBarItem>();
        items.add(item("拍照上传", TAG_CAMERA, R.drawable.btn_add));
        items.add(item("取消", TAG_CANCEL, 0));
        return items;
    }

    private static NavBarItem item(String title, String tagName, int imageResId) {
        NavBarItem item = new NavBarItem();
        item.title = title;
        item.tagName = tagName;
        item.imageResId = imageResId;
        return item;
    }

    public static void loadDorisSideBar(List<NavBarItem> items, final Activity activity, final SideItemClickEvent event) {
        final Dialog dialog = new Dialog(activity, R.style.myDialogTheme);
        dialog.setContentView(R.layout.dialog_side_bar);
        LinearLayout layout = (LinearLayout) dialog.findViewById(R.id.layout_items);
        for (final NavBarItem item : items) {
            TextView row = (TextView) activity.getLayoutInflater().inflate(R.layout.item_side_bar, layout, false);
            row.setText(item.title);
            row.setTag(item.tagName);
            if (item.imageResId != 0) {
                row.setCompoundDrawablesWithIntrinsicBounds(item.imageResId, 0, 0, 0);
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    if (TAG_CAMERA.equals(item.tagName)) {
                        takePicture(activity);
                    }
                    event.navigateTo(item.tagName);
                }
            });
            layout.addView(row);
        }
        Window window = dialog.getWindow();
        window.setGravity(Gravity.RIGHT | Gravity.FILL_VERTICAL);
        window.setLayout(activity.getResources().getDisplayMetrics().widthPixels * 3 / 5, WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /** Starts the camera for a new file in the app's pictures folder; the screen keeps its path. */
    private static void takePicture(Activity activity) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(activity.getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
        // The screens that open this menu (WebViewActivity, DossierManageActivity) each keep the
        // picture's path in their own static field "path".
        try {
            activity.getClass().getField("path").set(null, file.getPath());
        } catch (Exception e) {
            throw new IllegalStateException(activity.getClass().getName() + " has no static path", e);
        }
        Uri uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, uri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, TAKE_PICTURE);
    }
}
