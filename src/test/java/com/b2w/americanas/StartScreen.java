package com.b2w.americanas;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.net.Uri;
import android.view.View;

import com.google.android.gms.location.LocationServices;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): does the host's part only, as Android would. The backend stand-in runs first
 * (AppHost), Robolectric creates the Application from the manifest, then this starts MainActivity (or
 * -Dactivity=<class> with -Dextras=key=value,... and -Ddata=<uri> for a VIEW intent), idles until loading ends,
 * prints the screen's visible texts (and a showing dialog's) and writes target/screens/<n>-<Activity>.png.
 * -Dtap="<id name or text>;..." taps a view (or a drawer/menu item by id name) and goes on in the activity the
 * app started (or, when the tapped one finished, in the one it returns to); an entry "<id name>=<text>" types the
 * text into that field; -Dbrick=soft|hard serves a brick for the app's version; -Dbuybutton=old|new serves that
 * buy-button behaviour.
 * Its name keeps it out of a plain `mvn test`.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartScreen extends AppHost {

    private int mShot;

    /** -Dbrick=soft|hard: the served config carries a brick of that type for the app's version 2.26.0. */
    @BeforeClass
    public static void brick() {
        if (System.getProperty("brick") != null) {
            BackendServer.get().setBrick(System.getProperty("brick"), "Nova versão", "Atualize o aplicativo para continuar.", "2.26.0");
        }
    }

    /** -Dbuybutton=old|new: the served config gives the old buy button (cross-sell dialog) or the new one (opens the cart). */
    @BeforeClass
    public static void buyButton() {
        if (System.getProperty("buybutton") != null) {
            BackendServer.get().setBuyButtonActive(String.valueOf("new".equals(System.getProperty("buybutton"))));
        }
    }

    @Test
    public void start() throws Exception {
        String name = System.getProperty("activity", "com.b2w.americanas.activity.MainActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName("com.b2w.americanas", name.contains(".") ? name : "com.b2w.americanas.activity." + name);
        if (System.getProperty("data") != null) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(System.getProperty("data")));
        }
        for (String extra : System.getProperty("extras", "").split(",")) {
            if (extra.contains("=")) {
                intent.putExtra(extra.substring(0, extra.indexOf('=')), extra.substring(extra.indexOf('=') + 1));
            }
        }
        if (System.getProperty("location") != null) {
            // -Dlocation=<lat>,<lng>: the device's fix, and location allowed as the user would allow it
            String[] latLng = System.getProperty("location").split(",");
            Location location = new Location("fused");
            location.setLatitude(Double.parseDouble(latLng[0]));
            location.setLongitude(Double.parseDouble(latLng[1]));
            LocationServices.setMockLocation(location);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        }
        Activity activity = show(launch(intent));
        Activity opened = next(activity);
        if (opened != null) {
            // a deep link opens its screen, as Android shows the activity the app started
            activity = show(opened);
        }
        for (String target : System.getProperty("tap", "").split(";")) {
            if (target.isEmpty()) {
                continue;
            }
            if (target.contains("=")) {
                System.out.println("== type " + target);
                type(activity, target.substring(0, target.indexOf('=')), target.substring(target.indexOf('=') + 1));
                continue;
            }
            System.out.println("== tap " + target);
            tap(activity, target);
            Intent started = shadowOf(activity).peekNextStartedActivity();
            if (started != null && started.getComponent() == null) {
                System.out.println("== started outside the app: " + shadowOf(activity).getNextStartedActivity());
            }
            Activity next = next(activity);
            activity = show(next != null ? next : back(activity));
        }
    }

    private Activity show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName() + " (" + activity.getTitle() + ")");
        for (String text : texts(activity)) {
            System.out.println("  " + text);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            for (String text : texts(dialog.getWindow().getDecorView())) {
                System.out.println("  " + text);
            }
        }
        int width = root.getResources().getDisplayMetrics().widthPixels;
        int height = root.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + (++mShot) + "-" + activity.getClass().getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot " + file.getAbsolutePath());
        return activity;
    }
}
