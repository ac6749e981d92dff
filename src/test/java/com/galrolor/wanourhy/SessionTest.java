/*
 * Walks the app's session flows against the test backend with AppTestBase's helpers. The splash
 * screen routes a new user to login and a saved session to main. Registration and login save a
 * token and must post their passwords in the request body. Main renews the token or shows the
 * server's refusal, and the settings page logs out or changes the password. Screens that end the
 * session must clear the stored token and start login with the new-task and clear-task flags.
 */
package com.galrolor.wanourhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.galrolor.wanourhy.store.PreferenceUtil;
import com.galrolor.wanourhy.ui.FlashActivity;
import com.galrolor.wanourhy.ui.home.HomeFragment;
import com.galrolor.wanourhy.ui.login.LoginActivity;
import com.galrolor.wanourhy.ui.main.MainActivity;
import com.galrolor.wanourhy.ui.personal.PasswordChangeActivity;
import com.galrolor.wanourhy.ui.personal.PersonalFragment;
import com.galrolor.wanourhy.ui.personal.SettingActivity;
import com.galrolor.wanourhy.ui.register.RegisterActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Session jobs: the splash route, register, log in, the shell, log out, password change. */
public class SessionTest extends AppTestBase {
    /**
     * The started intent's flags are masked with this value, so extra flags may be set but neither
     * of these two may be missing.
     */
    private static final int CLEAR = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    @Test
    public void newUserRegistersAndReachesTheFilledHome() {
        FlashActivity flash = start(FlashActivity.class);
        // The splash screen finishes on its own, so the test polls instead of clicking.
        waitUntil(flash::isFinishing);
        LoginActivity login = next(flash, LoginActivity.class);
        click(login, R.id.tv_register);
        RegisterActivity register = next(login, RegisterActivity.class);
        type(register, R.id.et_username, "13900000001");
        type(register, R.id.et_password, "secret");
        type(register, R.id.et_password1, "secret");
        click(register, R.id.bt_register);
        waitUntil(register::isFinishing);
        assertTrue(!PreferenceUtil.INSTANCE.loadToken().isEmpty());
        // posted matches only a POST whose address ends at the path, so a password sent as a query
        // string would fail this check.
        assertTrue("the password goes in the body", posted("vendor/register"));
        MainActivity main = next(register, MainActivity.class);
        java.util.List<RecyclerView> homeLists = views(main.getWindow().getDecorView(), RecyclerView.class);
        // The first three lists found under the window must each get rows from the server.
        waitUntil(() -> count(homeLists.get(0)) > 0 && count(homeLists.get(1)) > 0 && count(homeLists.get(2)) > 0);
    }

    @Test
    public void savedSessionGoesFromSplashToMainWhichRenewsTheToken() {
        String old = signIn("13900000002", "secret");
        FlashActivity flash = start(FlashActivity.class);
        waitUntil(flash::isFinishing);
        next(flash, MainActivity.class);
        // signIn leaves a saved session for the splash screen to find. Main then stores a
        // different token, and the new token must still resolve to the same username.
        waitUntil(() -> !old.equals(PreferenceUtil.INSTANCE.loadToken()));
        String renewed = PreferenceUtil.INSTANCE.loadToken();
        assertEquals("13900000002", api("addons/xshop/user/index", renewed).getAsJsonObject("data").get("username").getAsString());
    }

    @Test
    public void mainWithAStalePasswordShowsTheServerRefusal() {
        String token = signIn("13900000003", "secret");
        // Changing the password on the server makes the saved one stale, so main's sign-in with it
        // is refused with this toast.
        api("addons/xshop/user/editInfo", token, "password", "changed");
        start(MainActivity.class);
        waitUntil(() -> ShadowToast.showedToast("用户名或密码错误"));
    }

    @Test
    public void loginSavesTheSessionAndOpensMain() {
        LoginActivity login = start(LoginActivity.class);
        type(login, R.id.et_username, "13800000001");
        type(login, R.id.et_password, "shop123");
        click(login, R.id.bt_login);
        waitUntil(login::isFinishing);
        // A correct login stores the user id and the plain password as well as the token. In this
        // test data, user 2 is the account behind 13800000001.
        assertEquals("2", PreferenceUtil.INSTANCE.loadUserId());
        assertEquals("shop123", PreferenceUtil.INSTANCE.loadPsd());
        assertTrue("the password goes in the body", posted("vendor/login"));
        String token = PreferenceUtil.INSTANCE.loadToken();
        assertEquals("城东门店", api("addons/xshop/user/index", token).getAsJsonObject("data").get("nickname").getAsString());
        next(login, MainActivity.class);
    }

    @Test
    public void loginChecksItsFieldsAndShowsTheServerRefusal() {
        LoginActivity login = start(LoginActivity.class);
        click(login, R.id.bt_login);
        // Empty fields are caught on the screen: the toast is there with no waiting, while the
        // server's refusal below has to be polled.
        assertEquals("请输入手机号码", toast());
        type(login, R.id.et_username, "13800000001");
        click(login, R.id.bt_login);
        assertEquals("请输入密码", toast());
        type(login, R.id.et_password, "wrong");
        click(login, R.id.bt_login);
        waitUntil(() -> "用户名或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
        assertEquals("", PreferenceUtil.INSTANCE.loadToken());
    }

    /** Whether the app posted to the path, with no query in its address. */
    private static boolean posted(String path) {
        // For vendor/login, a line ending in /index.php/addons/xshop/vendor/login matches, while
        // one ending in vendor/login?password=x does not.
        return requests().stream().anyMatch(r -> r.startsWith("--> POST ") && r.endsWith("/index.php/addons/xshop/" + path));
    }

    @Test
    public void tabsSwitchPagesAndAnOpenOrderLightsTheOrderTabDot() {
        String token = signIn("13900000004", "secret");
        api("addons/xshop/order/add", token, "sku_id", "21", "pick", "2");
        MainActivity main = start(MainActivity.class);
        // Child 1 of the order tab's view is its dot, which must turn visible once the open order
        // placed above is loaded.
        View dot = tab(main, 2).getChildAt(1);
        waitUntil(() -> dot.getVisibility() == View.VISIBLE);
        assertTrue(fragment(main, HomeFragment.class).requireView().isShown());
        assertFalse(fragment(main, PersonalFragment.class).requireView().isShown());
        tab(main, 3).performClick();
        assertFalse(fragment(main, HomeFragment.class).requireView().isShown());
        assertTrue(fragment(main, PersonalFragment.class).requireView().isShown());
    }

    @Test
    public void logOutClearsTheTokenAndRestartsAtLogin() {
        signIn("13900000005", "secret");
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.ll_out_login);
        // Log out clears the token before the click returns, so no wait is needed.
        assertEquals("", PreferenceUtil.INSTANCE.loadToken());
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(CLEAR, intent.getFlags() & CLEAR);
    }

    @Test
    public void changingThePasswordSendsTheUserBackToLogin() {
        signIn("13900000006", "secret");
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.ll_password);
        PasswordChangeActivity change = next(setting, PasswordChangeActivity.class);
        type(change, R.id.et_old_password, "secret");
        type(change, R.id.et_new_password, "better");
        type(change, R.id.et_config_password, "better");
        click(change, R.id.bt_change);
        // A successful change shows this toast, clears the token and starts login with the clear
        // flags. The last line proves the server took the new password: code 1 is what this API
        // gives for a correct one.
        waitUntil(() -> "请重新登录！".equals(toast()));
        assertEquals("", PreferenceUtil.INSTANCE.loadToken());
        assertEquals(CLEAR, shadowOf(change).getNextStartedActivity().getFlags() & CLEAR);
        assertEquals(1, api("addons/xshop/vendor/login", null, "username", "13900000006", "password", "better").get("code").getAsInt());
    }

    @Test
    public void passwordChangeChecksEachFieldAndTheOldPassword() {
        signIn("13900000007", "secret");
        PasswordChangeActivity change = start(PasswordChangeActivity.class);
        // Each row holds the old password, the new password, the confirmation and the expected
        // toast; each row breaks exactly one rule.
        String[][] cases = {
                {"", "a", "a", "请输入密码"},
                {"secret", "", "a", "请输入新密码"},
                {"secret", "a", "", "请输入确认密码"},
                {"wrong", "a", "a", "原密码不正确"},
                {"secret", "a", "b", "新密码和确认密码不一致"}};
        for (String[] c : cases) {
            type(change, R.id.et_old_password, c[0]);
            type(change, R.id.et_new_password, c[1]);
            type(change, R.id.et_config_password, c[2]);
            click(change, R.id.bt_change);
            assertEquals(c[3], toast());
        }
        // No failed attempt may leave the screen.
        assertNull(shadowOf(change).getNextStartedActivity());
        ((CommonTitleBar) change.findViewById(R.id.titlebar)).getLeftImageButton().performClick();
        assertTrue(change.isFinishing());
        // The old password still signs in, so no failed attempt changed it on the server.
        assertEquals(1, api("addons/xshop/vendor/login", null, "username", "13900000007", "password", "secret").get("code").getAsInt());
    }
}
