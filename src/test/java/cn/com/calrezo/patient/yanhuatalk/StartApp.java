/*
 * Boots the app under Robolectric against the stub server. It takes the launcher activity from the
 * package manager, starts it, and checks that the app's server address points at the stub. It then
 * walks the visible view tree, printing texts and hints, and renders the root view to a PNG file.
 * The stub is stopped in finally, so a failing step does not leave it running.
 */
package cn.com.calrezo.patient.yanhuatalk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import cn.com.calrezo.patient.yanhuatalk.service.WebService;
import com.lanmerel.patient.register.PaymentRequest;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program: the server replacement, then the manifest's launcher activity under Robolectric.
 * Prints the texts on the screen and writes a picture of it to target/start.png.
 * Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        StubServer server = StubServer.start();
        try {
            Context context = RuntimeEnvironment.getApplication();
            // Points the app at the server replacement, as its own start (DocTalkApplication.onCreate) does.
            PaymentRequest.checkoutVersions(context);
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // The launcher class is resolved by name from the launch intent, so the run follows
            // whatever activity the manifest marks as launcher.
            Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            // Idling runs the messages the activity posted during setup, so the printed texts and
            // the picture include their effects.
            shadowOf(android.os.Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView();
            System.out.println("Server replacement: " + server.baseUrl() + ", app server: " + WebService.Ip);
            // The app's base address must be the stub's URL plus talk/, which shows its requests
            // go to the stub.
            assertEquals(server.baseUrl() + "talk/", WebService.Ip);
            System.out.println("Screen " + launcher.getSimpleName() + ":");
            print(root);
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/start.png");
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void print(View view) {
        // A view that is not visible is skipped together with its whole subtree, because the
        // recursion comes after this check.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText is tested before TextView because it is a TextView. This branch prints the hint
        // in brackets even when the field is empty.
        if (view instanceof EditText) {
            System.out.println("  [" + ((EditText) view).getHint() + "] " + ((EditText) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
