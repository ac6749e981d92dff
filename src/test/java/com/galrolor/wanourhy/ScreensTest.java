/*
 * Checks three screens end to end with AppTestBase's helpers and the test Backend. A placed order
 * is paid and shipped, so its detail page opens a logistics page showing the carrier and the
 * tracking number Backend returned. The withdraw page opens the new-account page, and the balance
 * page shows a cash-out tab and an income tab with four rows each. Where a test presses a back
 * control, it checks that the screen is finishing.
 */
package com.galrolor.wanourhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Build;

import androidx.viewpager.widget.ViewPager;

import com.galrolor.wanourhy.ui.ExpressActivity;
import com.galrolor.wanourhy.ui.NewAccountActivity;
import com.galrolor.wanourhy.ui.WithdrawActivity;
import com.galrolor.wanourhy.ui.balance.BalanceActivity;
import com.galrolor.wanourhy.ui.order.ui.OrderDetailActivity;
import com.google.android.material.tabs.TabLayout;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Test;

import backend.Backend;

/** The screens added to the app (logistics, new withdrawal account) and the balance details. */
public class ScreensTest extends AppTestBase {
    @Test
    public void logisticsShowsTheShippedOrdersCarrierAndNumberAndGoesBack() {
        String token = signIn("13900000041", "secret");
        // The add call answers with the new order number in data, which the later steps pass to
        // Backend and to the detail screen.
        String sn = api("addons/xshop/order/add", token, "sku_id", "21", "pick", "2").get("data").getAsString();
        Backend.markPaid(sn);
        // markShipped gives the tracking number that the logistics page must show after its label
        // prefix.
        String number = Backend.markShipped(sn);
        // The order number goes into the intent under the Build.ID string as its key.
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra(Build.ID, sn));
        click(detail, R.id.order_express);
        ExpressActivity express = next(detail, ExpressActivity.class);
        // Polled rather than asserted at once, since the number may not be set when the screen
        // first appears.
        waitUntil(() -> ("快递单号：" + number).equals(text(express, R.id.tv_express_no)));
        assertEquals("快递公司：顺丰快递", text(express, R.id.tv_express_name));
        ((CommonTitleBar) express.findViewById(R.id.titlebar)).getLeftImageButton().performClick();
        assertTrue(express.isFinishing());
    }

    @Test
    public void newAccountOpensFromWithdrawAndGoesBack() {
        WithdrawActivity withdraw = start(WithdrawActivity.class);
        click(withdraw, R.id.add_user_btn);
        NewAccountActivity account = next(withdraw, NewAccountActivity.class);
        ((CommonTitleBar) account.findViewById(R.id.titlebar)).getLeftImageButton().performClick();
        assertTrue(account.isFinishing());
        click(withdraw, R.id.withdraw_back);
        assertTrue(withdraw.isFinishing());
    }

    @Test
    public void balanceShowsCashOutAndIncomeTabs() {
        BalanceActivity balance = start(BalanceActivity.class);
        TabLayout tabs = balance.findViewById(R.id.tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals("提现", tabs.getTabAt(0).getText().toString());
        assertEquals("收入", tabs.getTabAt(1).getText().toString());
        // The income list is checked only after its tab is selected and the pager reaches page 1,
        // since until then the list may not exist.
        assertEquals(4, count(balance.findViewById(R.id.recy_cash_out)));
        tabs.getTabAt(1).select();
        waitUntil(() -> ((ViewPager) balance.findViewById(R.id.view_pager)).getCurrentItem() == 1
                && balance.findViewById(R.id.recy_in_come) != null);
        assertEquals(4, count(balance.findViewById(R.id.recy_in_come)));
    }
}
