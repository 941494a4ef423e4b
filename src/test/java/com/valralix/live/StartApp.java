/*
 * Launches one activity through Robolectric, lays its window out at a fixed 720 by 1280 size,
 * prints every visible non-empty text and renders the window into a PNG. Native graphics mode
 * makes drawing into the bitmap produce real pixels.
 */
package com.valralix.live;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host, Robolectric: the application from the manifest, then the launcher
 * activity, or the registered activity named by -Dactivity=<class>. Prints the texts on screen and
 * writes target/screen.png. Run: mvn test -Dtest=StartApp [-Dactivity=...]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "");
        Intent intent;
        if (name.isEmpty()) {
            intent = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        } else {
            // A name without a dot is taken as a simple class name in the
            // com.valralix.live.actvity package: -Dactivity=EnterActivity becomes
            // com.valralix.live.actvity.EnterActivity.
            intent = new Intent().setClassName(RuntimeEnvironment.getApplication(),
                    name.contains(".") ? name : "com.valralix.live.actvity." + name);
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup drives the activity through create, start, post-create, resume and becoming
        // visible before the window is read.
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("started " + cls.getName());

        View root = activity.getWindow().getDecorView().getRootView();
        int w = 720, h = 1280;
        // EXACTLY specs fix the root at 720 by 1280, so both the printed texts and the drawing
        // reflect that screen size.
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screen.png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument has no effect; FileOutputStream throws if
            // the target directory does not exist.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("wrote " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // Skips invisible and gone subtrees together with their children. The walk is depth-first
        // in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
