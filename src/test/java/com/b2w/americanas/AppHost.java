package com.b2w.americanas;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.b2w.droidwork.application.B2WApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests and the start command share: the backend stand-in runs before the Application is created
 * (it loads the config at start), the host's part that Robolectric lacks, and starting, idling, reading and
 * tapping screens the way a user would.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HostAccountManager.class)
public abstract class AppHost {

    @BeforeClass
    public static void startBackend() {
        BackendServer.start(BackendServer.PORT);
    }

    @Before
    public void hostParts() {
        // This host has no Play services app: binding its advertising-id service fails, as on such a device
        // (Robolectric would otherwise connect every bind with a null binder).
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable("com.google.android.gms.ads.identifier.service.START");
    }

    /**
     * Each test gets a fresh AccountManager, while the app's singletons may still hold an earlier test's one:
     * signing out at the end leaves none of them signed in.
     */
    @After
    public void signOutAccounts() {
        shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).removeAllAccounts();
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup().visible();
            Activity activity = controller.get();
            sControllers.put(activity, controller);
            idle();
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public static Activity launch(Class<? extends Activity> type) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), type));
    }

    /** Runs the main looper until the app's background requests have settled. */
    public static void idle() {
        long quiet = 0;
        long end = System.currentTimeMillis() + Long.getLong("timeout", 20000L);
        while (quiet < 600 && System.currentTimeMillis() < end) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
            quiet = busy ? 0 : quiet + 50;
        }
    }

    /** The texts of the visible TextViews under a view, in screen order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    public static List<String> texts(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * Taps a view by id name or by its text (its nearest clickable ancestor, or the list row it is in), or else a drawer or options menu
     * item by id name; then idles.
     */
    public static void tap(Activity activity, String target) {
        View root = activity.getWindow().getDecorView();
        int id = activity.getResources().getIdentifier(target, "id", activity.getPackageName());
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null || view.getVisibility() != View.VISIBLE) {
            View byText = find(root, target);
            view = byText != null ? byText : view;
        }
        if (view != null) {
            while (!view.isClickable() && view.getParent() instanceof View && !(view.getParent() instanceof AdapterView)) {
                view = (View) view.getParent();
            }
            if (!view.isClickable() && view.getParent() instanceof AdapterView) {
                // a row of a list: the list reports the item click
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
            } else {
                view.performClick();
            }
        } else if (id != 0) {
            NavigationView navigation = find(root, NavigationView.class);
            if (navigation != null && navigation.getMenu().findItem(id) != null) {
                navigation.getMenu().performIdentifierAction(id, 0);
            } else {
                shadowOf(activity).clickMenuItem(id);
            }
        } else {
            throw new IllegalArgumentException("nothing to tap: " + target);
        }
        idle();
    }

    /**
     * Types text into a field by id name (into the EditText inside it, for the app's float-label fields), key by
     * key after clearing it, so the app's input masks and watchers see each keystroke; then idles.
     */
    public static void type(Activity activity, String id, String text) {
        View field = activity.getWindow().getDecorView().findViewById(activity.getResources().getIdentifier(id, "id", activity.getPackageName()));
        EditText edit = find(field, EditText.class);
        edit.requestFocus();
        edit.setText("");
        for (char key : text.toCharArray()) {
            edit.append(String.valueOf(key));
        }
        idle();
    }

    /** The app's login screen, opened as signIn opens it (signed out first). */
    public static Activity openLogin() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (B2WApplication.getSSOManager().isLogged()) {
            B2WApplication.getSSOManager().removeMainAccount();
        }
        B2WApplication.getSSOManager().getAccountCredentials(host, null);
        idle();
        return next(host);
    }

    /**
     * Signs in through the app's own login screen, as the drawer header does when signed out: SSOManager asks
     * the AccountManager, whose host part (HostAccountManager) binds the app's authenticator, which opens the
     * login screen; the e-mail and password are typed there and "Entrar" tapped. A previous account is
     * signed out first. Returns the login screen, finished when the sign-in succeeded.
     */
    public static Activity signIn(String email, String password) {
        Activity login = openLogin();
        type(login, "user_login", email);
        type(login, "user_password", password);
        tap(login, "login_button");
        return login;
    }

    /** The activity the app started last, started the way Android would; null when it started none. */
    public static Activity next(Activity activity) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        if (intent != null && activity.getComponentName().equals(intent.getComponent()) && isSingleTop(activity)) {
            // A singleTop activity on top gets the intent through onNewIntent, as Android hands it on.
            InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent);
            idle();
            return activity;
        }
        Activity next = intent == null || intent.getComponent() == null ? null : launch(intent);
        if (next != null) {
            sOpener.put(next, activity);
            // startActivity is recorded with request code -1: only startActivityForResult gets a result back
            sRequestCode.put(next, started != null && started.intent == intent ? started.requestCode : -1);
        }
        return next;
    }

    /** Which activity started which (next) and with which request code, so a finished one can hand its result back. */
    private static final Map<Activity, Activity> sOpener = new HashMap<>();
    private static final Map<Activity, Integer> sRequestCode = new HashMap<>();
    private static final Map<Activity, ActivityController<? extends Activity>> sControllers = new HashMap<>();

    /**
     * Android's part when an activity finishes: it is paused; the activity that started it comes back to the
     * front and, when it started it for a result, gets that result; then the finished one is stopped and
     * destroyed. Returns the activity that started it (idled), or this one when it has not finished or nothing
     * started it.
     */
    public static Activity back(Activity activity) {
        if (!activity.isFinishing()) {
            return activity;
        }
        Activity opener = sOpener.remove(activity);
        Integer requestCode = sRequestCode.remove(activity);
        ActivityController<? extends Activity> finished = sControllers.remove(activity);
        if (finished != null) {
            finished.pause();
        }
        ActivityController<? extends Activity> controller = opener == null ? null : sControllers.get(opener);
        if (controller != null) {
            // it was covered by the finished one: it comes back through onRestart, onStart, the result, onResume
            controller.pause().stop().restart();
        }
        if (requestCode != null && requestCode >= 0) {
            shadowOf(opener).receiveResult(activity.getIntent(), shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
        }
        if (controller != null) {
            controller.resume();
        }
        if (finished != null) {
            finished.stop().destroy();
        }
        idle();
        return opener == null ? activity : back(opener);
    }

    private static boolean isSingleTop(Activity activity) {
        try {
            return activity.getPackageManager().getActivityInfo(activity.getComponentName(), 0).launchMode == ActivityInfo.LAUNCH_SINGLE_TOP;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** The first visible TextView with this text. */
    public static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first view of this type. */
    public static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
