/*
 * Drives the screens in order, taking each next activity from the intent the previous one started,
 * so a screen that opens the wrong activity stops the run with an assertion. Registration ends
 * either with the register screen finishing or with a toast, and a toast ends the run early with
 * its text printed. The main screen is captured only after its first three lists have items.
 */
package com.galrolor.wanourhy;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrolor.wanourhy.ui.FlashActivity;
import com.galrolor.wanourhy.ui.login.LoginActivity;
import com.galrolor.wanourhy.ui.main.MainActivity;
import com.galrolor.wanourhy.ui.register.RegisterActivity;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

/**
 * The start command (see README): runs the app as a new user would, from the launcher through
 * register to the main screen, printing each screen's texts and writing its screenshot under
 * target/screens. Not part of the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTestBase {
    @Test
    public void run() throws IOException {
        FlashActivity flash = start(FlashActivity.class);
        show("1-flash", flash);
        // The flash screen is expected to finish on its own and start login; waitUntil fails the
        // run if it has not done so after its thousand rounds.
        waitUntil(flash::isFinishing);
        LoginActivity login = next(flash, LoginActivity.class);
        show("2-login", login);
        click(login, R.id.tv_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        // The start.user and start.password system properties override the defaults, and the same
        // password fills both password fields.
        type(register, R.id.et_username, System.getProperty("start.user", "13900000000"));
        type(register, R.id.et_password, System.getProperty("start.password", "123456"));
        type(register, R.id.et_password1, System.getProperty("start.password", "123456"));
        show("3-register", register);
        click(register, R.id.bt_register);
        waitUntil(() -> register.isFinishing() || toast() != null);
        if (!register.isFinishing()) {
            System.out.println("Register failed: " + toast());
            return;
        }
        MainActivity main = next(register, MainActivity.class);
        // Collected once, in layout order; the three lists are checked by position, not by id.
        List<RecyclerView> lists = views(main.getWindow().getDecorView(), RecyclerView.class);
        waitUntil(() -> count(lists.get(0)) > 0 && count(lists.get(1)) > 0 && count(lists.get(2)) > 0);
        show("4-main", main);
    }

    private static void show(String name, Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
        for (TextView text : views(root, TextView.class)) {
            CharSequence shown = text.getText().length() > 0 ? text.getText() : text.getHint();
            if (text.isShown() && shown != null && shown.length() > 0) {
                // The identity check tells a shown hint from typed text, so an empty field prints
                // its hint in brackets.
                System.out.println("  " + (shown == text.getHint() ? "[" + shown + "]" : shown));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  screenshot: " + file);
    }
}
