/*
 * Tests the invoice flow, from choosing paid orders to submitting the invoice form. paid creates
 * an order through the API, marks it paid in the backend and returns its numeric id, which the
 * choice screen later passes on in its intent. form opens the choice screen, selects the first
 * order and follows to the form; asks checks that a submit shows the expected toast and that the
 * loading view stays hidden. tap asserts that the view had a click listener and then calls
 * waitUntil before the caller goes on.
 */
package com.galrolor.wanourhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrolor.wanourhy.ui.inv.InvoiceActivity;
import com.galrolor.wanourhy.ui.inv.OrderSelectActivity;
import com.galrolor.wanourhy.ui.order.ui.OrderActivity;
import com.google.gson.JsonObject;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Test;

import backend.Backend;

/** Invoice jobs: choose the orders to invoice, fill in and submit the invoice request. */
public class InvoiceTest extends AppTestBase {
    @Test
    public void chosenPaidOrdersAndTheirSumGoToTheInvoiceForm() {
        String token = signIn("13900000301", "secret");
        int first = paid(token, "21");
        int second = paid(token, "61");
        // The third order is never marked paid, so the choice screen lists only the two paid
        // orders.
        api("addons/xshop/order/add", token, "sku_id", "31", "pick", "1");
        OrderActivity orders = start(OrderActivity.class);
        waitUntil(() -> orders.findViewById(R.id.titlebar) != null);
        tap(((CommonTitleBar) orders.findViewById(R.id.titlebar)).getRightTextView());
        OrderSelectActivity select = next(orders, OrderSelectActivity.class);
        RecyclerView list = select.findViewById(R.id.recycler);
        waitUntil(() -> count(list) == 2);
        tap(select.findViewById(R.id.to_buy_btn));
        // Submitting with nothing chosen shows a toast and starts no screen.
        assertEquals("请选择订单", toast());
        assertEquals(null, shadowOf(select).getNextStartedActivity());
        tap(select.findViewById(R.id.all_choose));
        tap(select.findViewById(R.id.to_buy_btn));
        Intent form = shadowOf(select).getNextStartedActivity();
        assertEquals(InvoiceActivity.class.getName(), form.getComponent().getClassName());
        // Ids are joined with a comma after each one, the last included, for example 12,13,.
        assertEquals(first + "," + second + ",", form.getStringExtra("order_id"));
        // The price is the sum of the chosen orders: SKU 21 costs 49, so SKU 61 accounts for the
        // other 99 of the 148.
        assertEquals(148f, form.getFloatExtra("price", 0f), 0.001f);
    }

    @Test
    public void invoiceRequestIsSubmittedForTheChosenOrder() {
        String token = signIn("13900000302", "secret");
        // The address is saved through the API beforehand, so the form shows its address panel.
        api("addons/xshop/user/editAddress", token, "contactor_name", "张三", "phone", "13900000009",
                "address", "浙江 杭州 西湖", "street", "文三路1号", "address_id", "330106");
        paid(token, "21");
        InvoiceActivity form = form();
        waitUntil(() -> form.findViewById(R.id.ll_address_info).getVisibility() == View.VISIBLE);
        // The price shows as 49.0, the total of the single chosen order.
        assertEquals("49.0", text(form, R.id.tv_price));
        type(form, R.id.tv_team, "杭州某某公司");
        type(form, R.id.tv_number, "91330100MA0000000X");
        type(form, R.id.tv_bank_deposit, "工商银行");
        type(form, R.id.tv_bank_account, "6222000000000000");
        tap(form.findViewById(R.id.bt_submit));
        waitUntil(form::isFinishing);
        assertEquals("开票申请已提交", toast());
        // Once submitted, the order no longer appears in the list of orders that can be invoiced.
        assertEquals(0, api("addons/xshop/user/kaipiao_order_list", token).getAsJsonArray("data").size());
    }

    @Test
    public void invoiceFormAsksForEachEmptyFieldAndPersonsNeedNoTaxNumber() {
        String token = signIn("13900000303", "secret");
        paid(token, "21");
        InvoiceActivity form = form();
        String[] asks = {"请输入公司名称", "请输入税号"};
        int[] fields = {R.id.tv_team, R.id.tv_bank_deposit};
        for (int i = 0; i < asks.length; i++) {
            // Each round submits, checks the toast naming the first empty field, and fills the
            // field for that step.
            asks(form, asks[i]);
            // The second round fills the bank field, so the tax number is still empty when the
            // type is switched below.
            type(form, fields[i], "x");
        }
        tap(form.findViewById(R.id.ll_person));
        // Choosing the person type hides the tax number row, and the next submit goes past the tax
        // number to the bank account.
        assertEquals(View.GONE, form.findViewById(R.id.ll_number).getVisibility());
        asks(form, "请输入开户行账户");
        type(form, R.id.tv_bank_account, "x");
        // This account saved no address, so the address is the last field the form asks for.
        asks(form, "请选择寄票地址");
    }

    // ---------------------------------------------------------------- helpers

    /** A paid order of one unit of the SKU; returns its id. */
    private static int paid(String token, String sku) {
        String sn = api("addons/xshop/order/add", token, "sku_id", sku, "pick", "1").get("data").getAsString();
        // The result of markPaid is not checked here, unlike in the distribution tests.
        Backend.markPaid(sn);
        JsonObject info = api("addons/xshop/order/info", token, "order_sn", sn).getAsJsonObject("data");
        return info.get("id").getAsInt();
    }

    /** The invoice form for the first order on the order choice screen. */
    private static InvoiceActivity form() {
        OrderSelectActivity select = start(OrderSelectActivity.class);
        RecyclerView list = select.findViewById(R.id.recycler);
        // The wait covers both the first row being bound and its choice area existing before it is
        // tapped.
        waitUntil(() -> list.findViewHolderForAdapterPosition(0) != null
                && list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.choose_ll) != null);
        tap(list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.choose_ll));
        tap(select.findViewById(R.id.to_buy_btn));
        return next(select, InvoiceActivity.class);
    }

    /** Submitting shows the message and sends nothing. */
    private static void asks(InvoiceActivity form, String message) {
        tap(form.findViewById(R.id.bt_submit));
        assertEquals(message, toast());
        // A hidden loading view shows that the rejected submit started no request.
        assertEquals(View.GONE, form.findViewById(R.id.loading_image).getVisibility());
    }

    private static void tap(View view) {
        // performClick returns true only when the view has a click listener, so a tap on a view
        // without one fails the test.
        assertTrue(view.performClick());
        // The condition already holds, so waitUntil returns at its first check.
        waitUntil(() -> true);
    }
}
