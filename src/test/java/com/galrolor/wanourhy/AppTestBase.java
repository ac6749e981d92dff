package com.galrolor.wanourhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.galrolor.wanourhy.base.AppApplication;
import com.galrolor.wanourhy.base.AppViewModelFactory;
import com.galrolor.wanourhy.store.PreferenceUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import backend.Backend;

/**
 * Runs the app under Robolectric against the backend replacement of stubs/server, started once per
 * sandbox and reset before each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    /**
     * Stays -1 until the first test in this sandbox starts the backend. start(0) returns the port
     * it got, which online() reuses.
     */
    private static int port = -1;
    /**
     * Set while offline() has the backend stopped, so the next test starts it again.
     */
    private static boolean down;

    @Before
    public void startBackend() {
        if (port < 0) {
            port = Backend.start(0);
            System.setProperty("wanourhy.server", "http://127.0.0.1:" + port);
        }
        if (down) {
            // An earlier test left the backend stopped.
            online();
        }
        // Every test starts from the backend's initial data, whatever earlier tests stored.
        Backend.reset();
        // Robolectric makes a new Application for each test but keeps statics: drop the view-model
        // factory, which holds the Application it was first given.
        try {
            // The field name must match AppViewModelFactory's field; after a rename every test
            // fails with this AssertionError.
            java.lang.reflect.Field factory = AppViewModelFactory.class.getDeclaredField("instance");
            factory.setAccessible(true);
            factory.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Stops the backend replacement, so the app's requests fail as they do without a network. */
    protected static void offline() {
        Backend.stop();
        // Tests see the stopped backend until online() or the next test's set-up.
        down = true;
    }

    /** Starts the backend replacement again on its port. */
    protected static void online() {
        Backend.start(port);
        down = false;
    }

    /** The request lines that the app's HTTP log has written, such as "--> POST http://…/login". */
    protected static java.util.List<String> requests() {
        java.util.List<String> lines = new java.util.ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LoggingI")) {
            // Of the lines logged under this tag, only those starting with "--> " are request
            // lines.
            if (item.msg.startsWith("--> ")) {
                lines.add(item.msg);
            }
        }
        return lines;
    }

    /** Waits until the screen's loading indicator is hidden. */
    protected static void settled(Activity screen) {
        waitUntil(() -> screen.findViewById(R.id.loading_image).getVisibility() == View.GONE);
    }

    /** Waits for the screen's request to fail as it does without a network, and its loading indicator to go. */
    protected static void failed(Activity screen) {
        waitUntil(() -> "连接失败".equals(toast()));
        settled(screen);
        // Cleared, so a later wait on toast() sees only new toasts.
        ShadowToast.reset();
    }

    /** Runs the main looper until the condition holds, while the app's network calls finish. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Up to 1000 rounds of 20 ms looper time plus 10 ms real sleep, roughly 10 s of wall time,
        // before failing.
        for (int i = 0; i < 1000; i++) {
            // Advances the main looper's clock and runs the callbacks that fall due within it.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                // Real time passes here, so the app's network threads can finish.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not reached");
    }

    /** Calls the backend replacement directly, as a set-up step, and returns its JSON answer. */
    protected static JsonObject api(String path, String token, String... params) {
        try {
            StringBuilder query = new StringBuilder();
            // params come in name and value pairs; only the values are URL-encoded.
            for (int i = 0; i < params.length; i += 2) {
                query.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/index.php/" + path).openConnection();
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (token != null) {
                c.setRequestProperty("Xshop-Token", token);
            }
            c.getOutputStream().write(query.toString().getBytes(StandardCharsets.UTF_8));
            // The \A delimiter reads the whole body as one token; an empty body makes next()
            // throw.
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return JsonParser.parseString(s.next()).getAsJsonObject();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Registers a user with the backend and signs the app in as that user; returns the token. */
    protected static String signIn(String user, String password) {
        // The register answer is ignored, so a user who already exists is still signed in by the
        // login.
        api("addons/xshop/vendor/register", null, "username", user, "password", password, "password1", password);
        JsonObject login = api("addons/xshop/vendor/login", null, "username", user, "password", password);
        // Needs data.token and data.user_id in the login answer; a missing one throws.
        String token = login.getAsJsonObject("data").get("token").getAsString();
        PreferenceUtil.INSTANCE.saveToken(token);
        PreferenceUtil.INSTANCE.saveUserName(user);
        PreferenceUtil.INSTANCE.savePsd(password);
        PreferenceUtil.INSTANCE.saveUserId(login.getAsJsonObject("data").get("user_id").getAsString());
        return token;
    }

    protected static <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent());
    }

    protected static <T extends Activity> T start(Class<T> type, Intent intent) {
        return controller(type, intent).get();
    }

    /** Starts the activity and returns its controller, which can recreate it as a rotation does. */
    protected static <T extends Activity> ActivityController<T> controller(Class<T> type, Intent intent) {
        // Sets the component, so whatever intent is passed in starts type.
        intent.setClass(org.robolectric.RuntimeEnvironment.getApplication(), type);
        // setup() takes the activity through create, start, post-create, resume and visible.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Starts the activity that {@code from} asked for, after checking its class. */
    protected static <T extends Activity> T next(Activity from, Class<T> expected) {
        return nextController(from, expected).get();
    }

    /** Starts the activity that {@code from} asked for, after checking its class; returns its controller. */
    protected static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> expected) {
        // Takes the intent off the queue, so a second call sees the next one started.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return controller(expected, intent);
    }

    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Lets the callbacks that the click posted run.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static int count(View list) {
        RecyclerView.Adapter<?> adapter = ((RecyclerView) list).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The views of the given type under root, in layout order. */
    protected static <V extends View> java.util.List<V> views(View root, Class<V> type) {
        java.util.List<V> found = new java.util.ArrayList<>();
        // Pre-order: root first, then each child's subtree in child order.
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                found.addAll(views(group.getChildAt(i), type));
            }
        }
        return found;
    }

    /** The shown row of the list that holds a text view reading exactly {@code text}, or null. */
    protected static View row(View list, String text) {
        RecyclerView rows = (RecyclerView) list;
        // Only attached rows are searched; rows scrolled off screen are not found.
        for (int i = 0; i < rows.getChildCount(); i++) {
            for (TextView t : views(rows.getChildAt(i), TextView.class)) {
                if (text.contentEquals(t.getText())) {
                    return rows.getChildAt(i);
                }
            }
        }
        return null;
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The data rows of a BaseQuickAdapter list (its count includes the empty view). */
    protected static int rows(View list) {
        // Throws ClassCastException when the adapter is not a BaseQuickAdapter.
        return ((BaseQuickAdapter<?, ?>) ((RecyclerView) list).getAdapter()).getData().size();
    }

    /** The laid-out item view at the given adapter position. */
    protected static View row(View list, int position) {
        // Lets pending layout run, so the holder for position can exist.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        RecyclerView.ViewHolder holder = ((RecyclerView) list).findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position + " not laid out", holder);
        return holder.itemView;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** Answers the cropper stand-in that host started: picks a generated picture and hands the crop back to host. */
    protected static void cropPicture(Activity host) {
        // The host's next startActivityForResult must be the cropper's.
        ShadowActivity.IntentForResult crop = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull("no cropper started", crop);
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(cropper).getNextStartedActivityForResult();
        // The cropper's own picker request is answered with a 64x48 PNG.
        shadowOf(cropper).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture("pick.png"))));
        // Passes on whatever result the cropper set, so host gets the code and data it would on a
        // device.
        shadowOf(host).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** A small PNG file in the app's cache directory. */
    protected static File picture(String name) {
        File file = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return file;
    }

    /** The tab at position in the main screen's bottom bar (EasyNavigationBar: content, line, tab row). */
    protected static android.view.ViewGroup tab(Activity main, int position) {
        android.view.ViewGroup bar = main.findViewById(R.id.navigationBar);
        // Child 2 of the bar holds the tabs, which ties this to EasyNavigationBar's child order.
        return (android.view.ViewGroup) ((android.view.ViewGroup) bar.getChildAt(2)).getChildAt(position);
    }

    /** The text of the QR code that the bitmap shows, read with zxing core. */
    protected static String qrText(Bitmap image) {
        // getPixels gives packed ARGB ints, the form RGBLuminanceSource takes.
        int[] pixels = new int[image.getWidth() * image.getHeight()];
        image.getPixels(pixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
        com.google.zxing.LuminanceSource source = new com.google.zxing.RGBLuminanceSource(image.getWidth(), image.getHeight(), pixels);
        try {
            return new com.google.zxing.qrcode.QRCodeReader()
                    .decode(new com.google.zxing.BinaryBitmap(new com.google.zxing.common.HybridBinarizer(source))).getText();
        } catch (com.google.zxing.ReaderException e) {
            throw new AssertionError("no QR code", e);
        }
    }

    /** The fragment of the given class that the activity holds, once its view exists. */
    protected static <F extends androidx.fragment.app.Fragment> F fragment(androidx.fragment.app.FragmentActivity host, Class<F> type) {
        java.util.concurrent.atomic.AtomicReference<F> found = new java.util.concurrent.atomic.AtomicReference<>();
        waitUntil(() -> {
            for (androidx.fragment.app.Fragment f : host.getSupportFragmentManager().getFragments()) {
                // Also waits for the view; when several fragments match, the last one in the list
                // wins.
                if (type.isInstance(f) && f.getView() != null) {
                    found.set(type.cast(f));
                }
            }
            return found.get() != null;
        });
        return found.get();
    }
}
