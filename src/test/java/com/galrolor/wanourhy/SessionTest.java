package com.galrolor.wanourhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galrolor.wanourhy.store.PreferenceUtil;
import com.galrolor.wanourhy.ui.FlashActivity;
import com.galrolor.wanourhy.ui.login.LoginActivity;
import com.galrolor.wanourhy.ui.main.MainActivity;
import com.galrolor.wanourhy.ui.register.RegisterActivity;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;

/** Session jobs: the splash route, register, log in, the shell. */
public class SessionTest extends AppTestBase {
    @Test
    public void newUserRegistersAndReachesTheFilledHome() {
        FlashActivity flash = start(FlashActivity.class);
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
        MainActivity main = next(register, MainActivity.class);
        java.util.List<RecyclerView> homeLists = views(main.getWindow().getDecorView(), RecyclerView.class);
        waitUntil(() -> count(homeLists.get(0)) > 0 && count(homeLists.get(1)) > 0 && count(homeLists.get(2)) > 0);
    }
}
