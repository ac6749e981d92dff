/*
 * Tests that drive the order screens under Robolectric against a backend whose orders are set up
 * through `api` calls and the `Backend` status setters. Each test signs in its own account and
 * builds orders in known states. It then opens a screen, polls with `waitUntil` until the
 * asynchronous UI shows them, and often checks the server side again through the order info
 * endpoint. The helpers find a `ViewPager` page's fragment by its `FragmentPagerAdapter`-style
 * tag, reach rows through `RecyclerView` view holders, and locate one order's action button by
 * matching its number.
 */
package com.galrolor.wanourhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.galrolor.wanourhy.custom.ImageDialog;
import com.galrolor.wanourhy.ui.DetailsActivity;
import com.galrolor.wanourhy.ui.order.ui.OrderActivity;
import com.galrolor.wanourhy.ui.order.ui.OrderDetailActivity;
import com.galrolor.wanourhy.ui.search.SearchFaHuoActivity;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;

/** Order jobs: the five status pages, list actions, the order detail, the shipment photo look-up. */
public class OrdersTest extends AppTestBase {
    @Test
    public void fivePagesEachShowTheirOrdersAndARowOpensItsDetail() {
        String token = signIn("13900000201", "secret");
        // This order of SKU 21 is never paid, so it is the only row on the 待付款 page.
        String unpaid = order(token, "21");
        Backend.markPaid(order(token, "31"));
        // This shipped order is kept as is and gives the 待收货 page its one row; its number is not
        // needed.
        shipped(token);
        // A second shipped order is received, so it moves to the 待评价 page, where its row is
        // expected to read 已完成.
        api("addons/xshop/order/receive", token, "order_sn", shipped(token));
        api("addons/xshop/order/cancel", token, "order_sn", order(token, "61"));
        // The `position` extra 1 makes the screen open on the second tab, as the next assertion
        // checks.
        OrderActivity screen = start(OrderActivity.class, new Intent().putExtra("position", 1));
        TabLayout tabs = screen.findViewById(R.id.tabs);
        assertEquals(1, ((ViewPager) screen.findViewById(R.id.view_pager)).getCurrentItem());
        String[] titles = {"全部", "待付款", "待发货", "待收货", "待评价"};
        // Expected state of row 0 on each page, index for index with `titles`; the all page is
        // expected to start with the cancelled order, which was placed last.
        String[] firstState = {"已取消", "待付款", "待发货", "待收货", "已完成"};
        assertEquals(5, tabs.getTabCount());
        for (int i = 0; i < 5; i++) {
            assertEquals(titles[i], tabs.getTabAt(i).getText().toString());
            tabs.getTabAt(i).select();
            RecyclerView list = page(screen, i);
            waitUntil(() -> count(list) > 0);
            // The all page lists all five orders; each status page lists just the one order in
            // that state.
            assertEquals(i == 0 ? 5 : 1, count(list));
            assertEquals(firstState[i], text(row(list, 0), R.id.tv_state));
        }
        // The 待付款 page's only row is the unpaid order, so clicking it must open that order's
        // detail.
        tabs.getTabAt(1).select();
        row(page(screen, 1), 0).performClick();
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), opened.getComponent().getClassName());
        // The order number travels under the `Build.ID` extra key, the same key `detail` uses to
        // open the screen.
        assertEquals(unpaid, opened.getStringExtra(Build.ID));
    }

    @Test
    public void listCancelsThenDeletesAnOrderAndConfirmsReceiptOfAnother() {
        String token = signIn("13900000202", "secret");
        String unpaid = order(token, "21");
        String shipped = shipped(token);
        OrderActivity screen = start(OrderActivity.class, new Intent().putExtra("position", 0));
        RecyclerView list = page(screen, 0);
        // The list holds exactly the unpaid and the shipped order.
        waitUntil(() -> count(list) == 2);
        tap(action(list, unpaid, "取消订单"));
        // Cancelling is confirmed on the server, not only in the row, before the same button is
        // looked up again.
        waitUntil(() -> "已取消".equals(state(token, unpaid)));
        // Once the order is cancelled, its row's action button is expected to be relabelled 删除订单.
        tap(action(list, unpaid, "删除订单"));
        waitUntil(() -> count(list) == 1);
        // After deletion the info endpoint answers with the message 订单不存在 instead of order data.
        assertEquals("订单不存在", api("addons/xshop/order/info", token, "order_sn", unpaid).get("msg").getAsString());
        tap(action(list, shipped, "确认收货"));
        // Confirming receipt needs a second step in a dialog, answered here with OK.
        confirm();
        waitUntil(() -> "待评价".equals(state(token, shipped)));
        // The API reports the received order as 待评价 while its list row reads 已完成; the test checks
        // both labels.
        waitUntil(() -> "已完成".equals(text(row(list, 0), R.id.tv_state)));
        // The action button is made `INVISIBLE`, not `GONE`, so it keeps its place in the row
        // layout.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.exam_action1).getVisibility());
    }

    @Test
    public void orderDetailShowsTheOrderOpensItsProductAndConfirmsReceipt() {
        String token = signIn("13900000203", "secret");
        String sn = shipped(token);
        OrderDetailActivity detail = detail(sn);
        assertEquals(sn, text(detail, R.id.tv_order_sn));
        assertEquals("待收货", text(detail, R.id.tv_state_tip));
        assertEquals("未开票", text(detail, R.id.tv_invoice));
        // The logistics button appears for a shipped order, which is the state `shipped` produces.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.logistics_action).getVisibility());
        tap(detail.findViewById(R.id.to_detail));
        Intent product = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), product.getComponent().getClassName());
        // `shipped` orders SKU 11, and the product page it leads to is opened with `goods_id` 1.
        assertEquals(1, product.getIntExtra("goods_id", 0));
        tap(detail.findViewById(R.id.exam_action1));
        confirm();
        // A confirmed receipt closes the detail screen, and the server then reports 待评价.
        waitUntil(detail::isFinishing);
        assertEquals("待评价", state(token, sn));
    }

    @Test
    public void cancelledOrderDetailDeletesTheOrder() {
        String token = signIn("13900000204", "secret");
        String sn = order(token, "21");
        api("addons/xshop/order/cancel", token, "order_sn", sn);
        OrderDetailActivity detail = detail(sn);
        // For a cancelled order the main action button offers deletion.
        assertEquals("删除订单", text(detail, R.id.exam_action1));
        tap(detail.findViewById(R.id.exam_action1));
        waitUntil(detail::isFinishing);
        assertEquals("订单不存在", api("addons/xshop/order/info", token, "order_sn", sn).get("msg").getAsString());
    }

    @Test
    public void shipmentPhotoIsFoundByItsBatchNumberOnly() {
        String token = signIn("13900000205", "secret");
        // The shipment's `express_no` is the batch number the search screen accepts.
        String batch = api("addons/xshop/order/info", token, "order_sn", shipped(token))
                .getAsJsonObject("data").get("express_no").getAsString();
        SearchFaHuoActivity search = start(SearchFaHuoActivity.class);
        // An unknown batch number must produce the 未查询到该批号 toast and leave the image area `GONE`.
        type(search, R.id.keywords, "PH000");
        tap(search.findViewById(R.id.imgSearch));
        waitUntil(() -> "未查询到该批号".equals(toast()));
        assertEquals(View.GONE, search.findViewById(R.id.rl_img_url).getVisibility());
        type(search, R.id.keywords, batch);
        tap(search.findViewById(R.id.imgSearch));
        waitUntil(() -> search.findViewById(R.id.rl_img_url).getVisibility() == View.VISIBLE);
    }

    @Test
    public void rotatedOrderScreenKeepsItsTabAndShipmentPhoto() {
        String token = signIn("13900000206", "secret");
        ActivityController<OrderActivity> screen = controller(OrderActivity.class, new Intent().putExtra("position", 3));
        // After `recreate()` the pager is still on tab 3, the value passed in the `position`
        // extra.
        assertEquals(3, ((ViewPager) screen.recreate().get().findViewById(R.id.view_pager)).getCurrentItem());
        String sn = shipped(token);
        ActivityController<OrderDetailActivity> detail = controller(OrderDetailActivity.class, new Intent().putExtra(Build.ID, sn));
        // The logistics button only becomes visible once the detail has loaded the shipped order.
        waitUntil(() -> detail.get().findViewById(R.id.logistics_action).getVisibility() == View.VISIBLE);
        tap(detail.get().findViewById(R.id.logistics_action));
        // After recreation the `ImageDialog` fragment is restored and still shows the shipment
        // photo area.
        View photo = fragment(detail.recreate().get(), ImageDialog.class).requireView();
        assertEquals(View.VISIBLE, photo.findViewById(R.id.rl_img_url).getVisibility());
    }

    @Test
    public void failedPhotoSearchEndsTheSpinner() {
        SearchFaHuoActivity search = start(SearchFaHuoActivity.class);
        // The network is cut after the screen has started, so only the search request fails.
        offline();
        type(search, R.id.keywords, "PH000");
        tap(search.findViewById(R.id.imgSearch));
        failed(search);
    }

    // ---------------------------------------------------------------- helpers

    /** Places an order for one unit of the SKU, picked up at a dealer; returns its number. */
    private static String order(String token, String sku) {
        // The response's `data` field holds the new order number as a string.
        return api("addons/xshop/order/add", token, "sku_id", sku, "pick", "1").get("data").getAsString();
    }

    /** A paid and shipped order of product 1 (待收货). */
    private static String shipped(String token) {
        String sn = order(token, "11");
        // The status is moved straight on the backend, with no payment or shipping screens
        // involved.
        Backend.markPaid(sn);
        Backend.markShipped(sn);
        return sn;
    }

    private static String state(String token, String sn) {
        JsonObject info = api("addons/xshop/order/info", token, "order_sn", sn);
        // Returns null when `code` is not 1, e.g. for a deleted order, which is why callers
        // compare with a literal's `equals`.
        return info.get("code").getAsInt() == 1 ? info.getAsJsonObject("data").get("state_tip").getAsString() : null;
    }

    private static OrderDetailActivity detail(String sn) {
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra(Build.ID, sn));
        // Waits until the shown order number matches, i.e. until the detail has loaded.
        waitUntil(() -> text(detail, R.id.tv_order_sn).equals(sn));
        return detail;
    }

    private static RecyclerView page(OrderActivity screen, int position) {
        // Waits for both the outer fragment tagged "OrderFragment" and the page fragment's view,
        // since `ViewPager` pages are created and laid out later.
        waitUntil(() -> {
            Fragment f = screen.getSupportFragmentManager().findFragmentByTag("OrderFragment");
            return f != null && f.getChildFragmentManager().findFragmentByTag(tag(position)) != null
                    && f.getChildFragmentManager().findFragmentByTag(tag(position)).getView() != null;
        });
        Fragment orders = screen.getSupportFragmentManager().findFragmentByTag("OrderFragment");
        return orders.getChildFragmentManager().findFragmentByTag(tag(position)).requireView().findViewById(R.id.recy_order);
    }

    private static String tag(int position) {
        // For position 2 this gives "android:switcher:" followed by the pager's id, then ":2".
        return "android:switcher:" + R.id.view_pager + ":" + position;
    }

    /** The action button of the order's row, once it carries the label. */
    private static View action(RecyclerView list, String sn, String label) {
        // Waits until some row both matches the order number and shows the wanted label;
        // `endsWith` allows text in front of the number.
        waitUntil(() -> {
            for (int i = 0; i < count(list); i++) {
                View row = row(list, i);
                if (text(row, R.id.tv_order_number).endsWith(sn) && text(row, R.id.exam_action1).equals(label)) {
                    return true;
                }
            }
            return false;
        });
        // There is no loop bound; the wait above has already proven that a matching row exists.
        for (int i = 0; ; i++) {
            if (text(row(list, i), R.id.tv_order_number).endsWith(sn)) {
                return row(list, i).findViewById(R.id.exam_action1);
            }
        }
    }

    private static View row(RecyclerView list, int position) {
        // View holders exist only for rows that have been laid out, hence the wait.
        waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Answers "是否确认收货？" with OK. */
    private static void confirm() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog must be a showing `MaterialDialog`, or the positive button lookup
        // would not apply.
        assertTrue(dialog instanceof MaterialDialog && dialog.isShowing());
        tap(((MaterialDialog) dialog).getActionButton(DialogAction.POSITIVE));
    }

    private static void tap(View view) {
        // `performClick` returns false when the view has no click listener, which fails the test.
        assertTrue(view.performClick());
        waitUntil(() -> true);
    }
}
