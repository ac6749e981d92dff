/*
 * Robolectric tests for the purchase flow. Each test signs in its own account and sets up server
 * state through api: cart lines, addresses, coupons or orders. It then drives the details, cart,
 * checkout, address and payment screens by taps and checks both the views and what the server
 * holds afterwards. The helpers chain the common steps: checkout opens product details and shows
 * the SpecificationView sheet, picks a SKU row, raises the count and submits. It returns the
 * controller of the settled BuyActivity. tap follows every click with a waitUntil, so work the
 * click started has run before the next check.
 */
package com.galrolor.wanourhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.galrolor.wanourhy.base.AppApplication;
import com.galrolor.wanourhy.custom.PayView;
import com.galrolor.wanourhy.custom.SelfView;
import com.galrolor.wanourhy.custom.SpecificationView;
import com.galrolor.wanourhy.ui.AddressActivity;
import com.galrolor.wanourhy.ui.BuyActivity;
import com.galrolor.wanourhy.ui.DetailsActivity;
import com.galrolor.wanourhy.ui.ShopCarActivity;
import com.galrolor.wanourhy.ui.order.ui.OrderDetailActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Cart and checkout jobs: pick a SKU, buy now, the cart, checkout, self-pickup, the address, paying. */
public class CartCheckoutTest extends AppTestBase {
    @Test
    public void pickedSkuAndCountGoIntoTheCart() {
        String token = signIn("13900000101", "secret");
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("goods_id", 1));
        // ll_shop_car opens the SKU sheet in add-to-cart mode. Picking row 1 selects the second
        // SKU, and the capacity label follows it.
        View sheet = sheet(details, R.id.ll_shop_car, SpecificationView.class);
        tap(row(sheet, R.id.recycler, 1));
        assertEquals("规格：100ml", text(sheet, R.id.tv_capacity));
        // The count starts at one, so two add taps make three.
        tap(sheet.findViewById(R.id.btn_add));
        tap(sheet.findViewById(R.id.btn_add));
        tap(sheet.findViewById(R.id.tv_submit));
        waitUntil(() -> "已添加到购物车".equals(toast()));
        JsonObject line = cart(token).get(0).getAsJsonObject();
        assertEquals(12, line.getAsJsonObject("sku").get("id").getAsInt());
        assertEquals(3, line.get("quantity").getAsInt());
    }

    @Test
    public void skuCountStaysBetweenOneAndTheStock() {
        signIn("13900000102", "secret");
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("goods_id", 4));
        View sheet = sheet(details, R.id.ll_shop_car, SpecificationView.class);
        tap(row(sheet, R.id.recycler, 1));
        assertEquals("库存：10", text(sheet, R.id.tv_stock));
        // Twelve add taps against a stock of ten must stop at ten.
        for (int i = 0; i < 12; i++) {
            tap(sheet.findViewById(R.id.btn_add));
        }
        assertEquals("10", text(sheet, R.id.tv_count));
        // Twelve reduce taps must stop at one, not zero.
        for (int i = 0; i < 12; i++) {
            tap(sheet.findViewById(R.id.btn_reduce));
        }
        assertEquals("1", text(sheet, R.id.tv_count));
    }

    @Test
    public void buyNowAsDistributorSubmitsTheChosenSkuAtTheShownPriceAndOpensPayment() {
        String token = signIn("13800000001", "shop123");
        ((AppApplication) RuntimeEnvironment.getApplication()).setType(1);
        address(token);
        // Product 2, first SKU, count 2: one add tap on the sheet.
        BuyActivity buy = buyNow(2, 0, 2);
        View line = row(buy.getWindow().getDecorView(), R.id.recycler, 0);
        assertEquals("氨基酸洁面乳", text(line, R.id.tv_name));
        assertEquals("¥39.00", text(line, R.id.tv_price));
        assertEquals("x2", text(line, R.id.tv_count));
        // The total follows from the line: 39.00 × 2 = 78.00.
        assertEquals("¥78.00", text(buy.getWindow().getDecorView(), R.id.tv_total_price));
        tap(buy.findViewById(R.id.buy_ok_btn));
        View pay = fragment(buy, PayView.class).requireView();
        // The payment sheet shows the same amount with one decimal, unlike the checkout total.
        assertEquals("¥78.0", text(pay, R.id.tv_price2));
        // The server order records the chosen SKU 21 and quantity 2.
        JsonObject ordered = orders(token).get(0).getAsJsonObject().getAsJsonArray("products").get(0).getAsJsonObject();
        assertEquals(21, ordered.get("sku_id").getAsInt());
        assertEquals(2, ordered.get("quantity").getAsInt());
    }

    @Test
    public void cartChangesCountsAndDeletesTheSelectedRow() {
        String token = signIn("13900000104", "secret");
        // Two cart lines are set up, SKU 21 and SKU 61, each with quantity 1. The test relies on
        // the cart screen listing them in that order.
        api("addons/xshop/cart/add", token, "sku_id", "21", "quantity", "1");
        api("addons/xshop/cart/add", token, "sku_id", "61", "quantity", "1");
        ShopCarActivity car = start(ShopCarActivity.class);
        settled(car);
        View root = car.getWindow().getDecorView();
        // Each add or subtract tap on row 0 is checked on the server, not just on screen.
        tap(row(root, R.id.recy_shop_car, 0).findViewById(R.id.count_add));
        waitUntil(() -> quantity(token, 0) == 2);
        tap(row(root, R.id.recy_shop_car, 0).findViewById(R.id.count_subtrac));
        waitUntil(() -> quantity(token, 0) == 1);
        // Subtracting at one leaves the count at one.
        tap(row(root, R.id.recy_shop_car, 0).findViewById(R.id.count_subtrac));
        assertEquals("1", text(row(root, R.id.recy_shop_car, 0), R.id.tv_count));
        // Only row 1 is selected. The buy button then counts one item, and the total shows that
        // row's price alone.
        tap(row(root, R.id.recy_shop_car, 1).findViewById(R.id.rad_statu));
        assertEquals("结算(1)", text(root, R.id.to_buy_btn));
        assertEquals("¥99.00", text(root, R.id.tv_total_price));
        // Delete removes only the selected row, leaving SKU 21 with its quantity of one.
        tap(car.findViewById(R.id.tv_delete));
        waitUntil(() -> cart(token).size() == 1 && count(car.findViewById(R.id.recy_shop_car)) == 1);
        assertEquals(21, cart(token).get(0).getAsJsonObject().getAsJsonObject("sku").get("id").getAsInt());
        assertEquals(1, quantity(token, 0));
    }

    @Test
    public void cartRefusesAboveStockAndWithNothingSelected() {
        String token = signIn("13900000105", "secret");
        // The line is added at quantity 10. The add tap is refused with a toast, and the server
        // quantity stays 10.
        api("addons/xshop/cart/add", token, "sku_id", "42", "quantity", "10");
        ShopCarActivity car = start(ShopCarActivity.class);
        settled(car);
        tap(row(car.getWindow().getDecorView(), R.id.recy_shop_car, 0).findViewById(R.id.count_add));
        assertEquals("已达最大库存", toast());
        // With no row selected, delete and buy each give their own toast and send nothing.
        tap(car.findViewById(R.id.tv_delete));
        assertEquals("请选择商品！", toast());
        tap(car.findViewById(R.id.to_buy_btn));
        assertEquals("请选择要购买的商品", toast());
        assertEquals(10, quantity(token, 0));
    }

    @Test
    public void checkoutOrdersOnlyTheSelectedCartRows() {
        String token = signIn("13900000106", "secret");
        // The address helper sets a default address, which checkout shows as name and phone.
        address(token);
        api("addons/xshop/cart/add", token, "sku_id", "11", "quantity", "1");
        api("addons/xshop/cart/add", token, "sku_id", "61", "quantity", "2");
        ShopCarActivity car = start(ShopCarActivity.class);
        settled(car);
        // Only row 1, SKU 61, is selected before buying.
        tap(row(car.getWindow().getDecorView(), R.id.recy_shop_car, 1).findViewById(R.id.rad_statu));
        tap(car.findViewById(R.id.to_buy_btn));
        BuyActivity buy = next(car, BuyActivity.class);
        settled(buy);
        assertEquals("张三 13900000009", text(buy.getWindow().getDecorView(), R.id.tv_name_phone));
        tap(buy.findViewById(R.id.buy_ok_btn));
        fragment(buy, PayView.class);
        // The order holds just the selected line, and SKU 11 remains in the cart.
        JsonArray lines = orders(token).get(0).getAsJsonObject().getAsJsonArray("products");
        assertEquals(1, lines.size());
        assertEquals(61, lines.get(0).getAsJsonObject().get("sku_id").getAsInt());
        assertEquals(11, cart(token).get(0).getAsJsonObject().getAsJsonObject("sku").get("id").getAsInt());
    }

    @Test
    public void checkoutAutoPicksTheLargestUsableCoupon() {
        String token = signIn("13900000107", "secret");
        address(token);
        // Three coupons are claimed on the server before checkout, so the screen has several to
        // choose from.
        for (String coupon : new String[]{"1", "2", "3"}) {
            api("addons/xshopcoupon/coupon/addCoupon", token, "id", coupon);
        }
        BuyActivity buy = buyNow(4, 1, 1);
        View root = buy.getWindow().getDecorView();
        // The picked coupon shows as a 50.00 deduction, and the order stores discount_price as the
        // string "50.00".
        assertEquals("-¥50.00", text(root, R.id.tv_coupon));
        assertEquals("¥348.00", text(root, R.id.tv_total_price));
        tap(buy.findViewById(R.id.buy_ok_btn));
        fragment(buy, PayView.class);
        assertEquals("50.00", orders(token).get(0).getAsJsonObject().get("discount_price").getAsString());
    }

    @Test
    public void selfPickupDealerIsUsedForTheOrder() {
        String token = signIn("13900000108", "secret");
        // No address is set up; the dealer chosen in the self-pickup sheet is used instead.
        BuyActivity buy = buyNow(3, 0, 1);
        View dealers = sheet(buy, R.id.buy_mention_ll, SelfView.class);
        // Row 1 is the second dealer. Its bt_operation picks it and switches the delivery label to
        // self-pickup.
        View dealer = row(dealers, R.id.recycler, 1);
        assertEquals("电话：0571-88880000", text(dealer, R.id.tv_phone));
        tap(dealer.findViewById(R.id.bt_operation));
        assertEquals("自提", text(buy.getWindow().getDecorView(), R.id.tv_delivery));
        tap(buy.findViewById(R.id.buy_ok_btn));
        fragment(buy, PayView.class);
        JsonObject order = orders(token).get(0).getAsJsonObject();
        // The order records pick as 1 and the self-pickup delivery label.
        assertEquals(1, order.get("pick").getAsInt());
        assertEquals("自提", order.get("delivery").getAsString());
    }

    @Test
    public void addressSavesTheCityPickedInThePicker() {
        String token = signIn("13900000109", "secret");
        AddressActivity screen = start(AddressActivity.class, new Intent().putExtra("address_title", "修改收货地址"));
        settled(screen);
        tap(screen.findViewById(R.id.choose_city_ll));
        // The city picker is an AlertDialog whose last three ListViews are taken as the three
        // region columns.
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        List<ListView> lists = views(picker.getWindow().getDecorView(), ListView.class);
        // performItemClick takes no view, so only positions 0, 1 and 1 choose the entries; the
        // positive button confirms.
        lists.get(lists.size() - 3).performItemClick(null, 0, 0);
        lists.get(lists.size() - 2).performItemClick(null, 1, 0);
        lists.get(lists.size() - 1).performItemClick(null, 1, 0);
        tap(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("浙江 宁波 江北", text(screen.getWindow().getDecorView(), R.id.choose_city_tx));
        type(screen, R.id.et_rec_people, "李四");
        type(screen, R.id.et_rec_phone, "13900000008");
        type(screen, R.id.et_detail_address, "人民路8号");
        tap(screen.findViewById(R.id.address_save));
        waitUntil(() -> "保存成功".equals(toast()));
        JsonObject saved = api("addons/xshop/user/getAddress", token).getAsJsonArray("data").get(0).getAsJsonObject();
        // The server keeps the picked region's code in address_id and the three names in address.
        assertEquals(330205, saved.get("address_id").getAsInt());
        assertEquals("浙江 宁波 江北", saved.get("address").getAsString());
        assertEquals("人民路8号", saved.get("street").getAsString());
    }

    @Test
    public void addressFormAsksForEachEmptyField() {
        signIn("13900000110", "secret");
        AddressActivity screen = start(AddressActivity.class, new Intent().putExtra("address_title", "修改收货地址"));
        settled(screen);
        // The two arrays line up: the prompt at index i names the field at index i.
        String[] asks = {"请输入收货人", "请输入联系电话", "请选择城市", "请输入详细地址"};
        int[] fields = {R.id.et_rec_people, R.id.et_rec_phone, R.id.choose_city_tx, R.id.et_detail_address};
        for (int i = 0; i < asks.length; i++) {
            // Each save with fields still empty prompts for the first empty one. The spinner
            // staying hidden shows no request went out. Filling that field with "x" moves the next
            // prompt on.
            tap(screen.findViewById(R.id.address_save));
            assertEquals(asks[i], toast());
            assertEquals("nothing is sent", View.GONE, screen.findViewById(R.id.loading_image).getVisibility());
            type(screen, fields[i], "x");
        }
    }

    @Test
    public void payingWithAlipayOrWechatReachesThePaymentAndLeavesTheOrderUnpaid() {
        String token = signIn("13900000111", "secret");
        // The order is created through the API with pick 1, so no address is needed. Its number
        // becomes the screen's Build.ID extra.
        String sn = api("addons/xshop/order/add", token, "sku_id", "21", "pick", "1").get("data").getAsString();
        OrderDetailActivity detail = start(OrderDetailActivity.class, new Intent().putExtra(android.os.Build.ID, sn));
        settled(detail);
        View pay = sheet(detail, R.id.exam_action1, PayView.class);
        // buy_way_ll opens the payment method choice inside PayView.
        tap(pay.findViewById(R.id.buy_way_ll));
        for (int method : new int[]{R.id.ll_alipay, R.id.ll_wechat}) {
            // The toast record is cleared each round, so waitUntil matches the toast from this
            // method's attempt, not an earlier one.
            ShadowToast.reset();
            tap(pay.findViewById(method));
            tap(pay.findViewById(R.id.sure_btn));
            waitUntil(() -> "暂不支持在线支付，订单保持待付款状态".equals(toast()));
        }
        // The method label keeps the last choice, and the server order stays unpaid after both
        // attempts.
        assertEquals("微信", text(pay, R.id.tv_pay_way));
        JsonObject order = api("addons/xshop/order/info", token, "order_sn", sn).getAsJsonObject("data");
        assertEquals("待付款", order.get("state_tip").getAsString());
        assertEquals(0, order.get("is_pay").getAsInt());
    }

    @Test
    public void failedCartAndAddressRequestsHideTheSpinner() {
        String token = signIn("13900000112", "secret");
        api("addons/xshop/cart/add", token, "sku_id", "21", "quantity", "1");
        // The SKU sheet, cart and address screens are set up while online. Only the actions after
        // offline() fail.
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("goods_id", 2));
        View sheet = sheet(details, R.id.ll_shop_car, SpecificationView.class);
        tap(row(sheet, R.id.recycler, 0));
        ShopCarActivity car = start(ShopCarActivity.class);
        settled(car);
        AddressActivity screen = start(AddressActivity.class, new Intent().putExtra("address_title", "修改收货地址"));
        settled(screen);
        offline();
        tap(sheet.findViewById(R.id.tv_submit));
        failed(details);
        tap(row(car.getWindow().getDecorView(), R.id.recy_shop_car, 0).findViewById(R.id.count_add));
        failed(car);
        // Selecting all rows makes delete send a request instead of showing the nothing-selected
        // toast.
        tap(car.findViewById(R.id.all_choose));
        tap(car.findViewById(R.id.tv_delete));
        failed(car);
        // need_loading makes the cart screen include the spinner layout, which the assertion
        // checks exists before failed.
        ShopCarActivity spinning = start(ShopCarActivity.class, new Intent().putExtra("need_loading", true));
        assertNotNull("the spinner layout", spinning.findViewById(R.id.loading_image));
        failed(spinning);
        failed(start(AddressActivity.class, new Intent().putExtra("address_title", "修改收货地址")));
        type(screen, R.id.et_rec_people, "李四");
        type(screen, R.id.et_rec_phone, "13900000008");
        ((TextView) screen.findViewById(R.id.choose_city_tx)).setText("浙江 宁波 江北");
        type(screen, R.id.et_detail_address, "人民路8号");
        tap(screen.findViewById(R.id.address_save));
        failed(screen);
    }

    @Test
    public void dealerSheetRestoredAfterRotationStillPicksTheDealer() {
        signIn("13900000113", "secret");
        ActivityController<BuyActivity> controller = checkout(3, 0, 1);
        // The dealer sheet is shown before recreate, so the FragmentManager restores it onto the
        // new BuyActivity.
        sheet(controller.get(), R.id.buy_mention_ll, SelfView.class);
        BuyActivity buy = controller.recreate().get();
        View dealer = row(fragment(buy, SelfView.class).requireView(), R.id.recycler, 1);
        // Picking a dealer in the restored sheet must still update the new screen's delivery
        // label.
        tap(dealer.findViewById(R.id.bt_operation));
        assertEquals("自提", text(buy.getWindow().getDecorView(), R.id.tv_delivery));
    }

    // ---------------------------------------------------------------- helpers

    /** Product details, the SKU at the given index and count, then buy: the settled checkout screen. */
    private static BuyActivity buyNow(int productId, int sku, int count) {
        return checkout(productId, sku, count).get();
    }

    /** As buyNow, returning the checkout screen's controller, which can recreate it as a rotation does. */
    private static ActivityController<BuyActivity> checkout(int productId, int sku, int count) {
        // detail_buy opens the SKU sheet in buy-now mode, not add-to-cart.
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("goods_id", productId));
        View sheet = sheet(details, R.id.detail_buy, SpecificationView.class);
        tap(row(sheet, R.id.recycler, sku));
        // The sheet starts at one, so count - 1 add taps are made: a count of 2 means one tap.
        for (int i = 1; i < count; i++) {
            tap(sheet.findViewById(R.id.btn_add));
        }
        tap(sheet.findViewById(R.id.tv_submit));
        // nextController takes the BuyActivity the submit started. settled waits before it is
        // returned.
        ActivityController<BuyActivity> buy = nextController(details, BuyActivity.class);
        settled(buy.get());
        return buy;
    }

    private static void address(String token) {
        // Saves one default address for the account through the API, without the form.
        api("addons/xshop/user/editAddress", token, "contactor_name", "张三", "phone", "13900000009",
                "address", "浙江 杭州 西湖", "street", "文三路1号", "address_id", "330106", "is_default", "1");
    }

    /** Taps the control and returns the content of the dialog fragment it opens. */
    private static <F extends Fragment> View sheet(FragmentActivity host, int control, Class<F> type) {
        tap(host.findViewById(control));
        // requireView throws if the dialog fragment has no view yet.
        return fragment(host, type).requireView();
    }

    private static View row(View root, int list, int position) {
        RecyclerView rv = root.findViewById(list);
        // Waits until the row is laid out, then fetches the holder again, since the lambda cannot
        // return it.
        waitUntil(() -> rv.findViewHolderForAdapterPosition(position) != null);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(View view) {
        // performClick returns false when the view has no click listener, so a dead control fails
        // here.
        assertTrue(view.performClick());
        // The condition is already true; waitUntil is called only for what it does before checking
        // it.
        waitUntil(() -> true);
    }

    private static JsonArray cart(String token) {
        return api("addons/xshop/cart/index", token).getAsJsonArray("data");
    }

    private static int quantity(String token, int line) {
        return cart(token).get(line).getAsJsonObject().get("quantity").getAsInt();
    }

    private static JsonArray orders(String token) {
        // Orders come back paged, so the list is nested in data.data; state "0" is the filter
        // these tests query with.
        return api("addons/xshop/order/index", token, "state", "0").getAsJsonObject("data").getAsJsonArray("data");
    }
}
