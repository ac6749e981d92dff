/*
 * Covers claiming coupons in the coupon centre, in a product's coupon dialog and on a product's
 * coupon screen, plus the coupon sheet at checkout and two TimeUtils conversions. Each test signs
 * in a fresh account, claims through the on-screen button, and checks the button label, toasts and
 * the backend's list of the account's coupons from myCoupons. Rows are located by their
 * description text through couponRow, which scrolls the list to its end before searching. Network
 * failures come from offline and online, and settled lets a screen finish its pending work before
 * the assertions run.
 */
package com.galrolor.wanourhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrolor.wanourhy.custom.CouponView;
import com.galrolor.wanourhy.ui.BuyActivity;
import com.galrolor.wanourhy.ui.DetailsActivity;
import com.galrolor.wanourhy.ui.coupon.CouponActivity;
import com.galrolor.wanourhy.utils.TimeUtils;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** Coupon jobs: the coupon centre and my coupons, and product coupons from the details screen. */
public class CouponTest extends AppTestBase {
    /**
     * Description text of the coupon the tests claim; in the account's coupon list it appears with
     * coupon_id 3.
     */
    private static final String LONGJING = "说明：限西湖龙井";

    @Test
    public void couponCentreClaimsOnceAndTheCouponShowsInMyCoupons() {
        String token = signIn("13900000011", "secret");
        // ALL_COUPON opens the coupon centre, which lists four coupons here.
        CouponActivity centre = start(CouponActivity.class, new Intent().putExtra("id", CouponActivity.ALL_COUPON));
        View list = centre.findViewById(R.id.recycler);
        waitUntil(() -> count(list) == 4 && couponRow(list, LONGJING) != null);
        couponRow(list, LONGJING).findViewById(R.id.bt_operation).performClick();
        // Waiting on the label rather than on the backend means the row has already been redrawn
        // when the count is checked.
        waitUntil(() -> "已领取".equals(button(list, LONGJING)));
        assertEquals(1, myCoupons(token).size());
        assertEquals(3, myCoupons(token).get(0).getAsJsonObject().get("coupon_id").getAsInt());
        // A second claim of the same coupon is refused with a toast, and the account still holds
        // one coupon.
        couponRow(list, LONGJING).findViewById(R.id.bt_operation).performClick();
        waitUntil(() -> "领取失败".equals(toast()));
        assertEquals(1, myCoupons(token).size());
        // A newly opened centre shows the claimed label as well, so that state comes from the
        // server and not only from the first screen.
        View reloaded = start(CouponActivity.class, new Intent().putExtra("id", CouponActivity.ALL_COUPON)).findViewById(R.id.recycler);
        waitUntil(() -> count(reloaded) == 4 && "已领取".equals(button(reloaded, LONGJING)));
        CouponActivity mine = start(CouponActivity.class, new Intent().putExtra("id", CouponActivity.MY_COUPON));
        View mineList = mine.findViewById(R.id.recycler);
        waitUntil(() -> count(mineList) == 1 && couponRow(mineList, LONGJING) != null);
        assertEquals("¥20", ((TextView) couponRow(mineList, LONGJING).findViewById(R.id.tv_price)).getText().toString());
        // In my coupons the price reads ¥20 and the operation button is hidden.
        assertEquals(View.INVISIBLE, couponRow(mineList, LONGJING).findViewById(R.id.bt_operation).getVisibility());
    }

    @Test
    public void productCouponDialogListsTheProductsCouponsAndClaimsOne() {
        String token = signIn("13900000012", "secret");
        // Goods 4 has three coupons in its dialog, one of them the LONGJING coupon.
        View list = couponDialogOf(4);
        waitUntil(() -> count(list) == 3 && "立即领取".equals(button(list, LONGJING)));
        couponRow(list, LONGJING).findViewById(R.id.bt_operation).performClick();
        waitUntil(() -> "已领取".equals(button(list, LONGJING)));
        assertEquals(3, myCoupons(token).get(0).getAsJsonObject().get("coupon_id").getAsInt());
        View again = couponDialogOf(4);
        waitUntil(() -> count(again) == 3 && "已领取".equals(button(again, LONGJING)));
    }

    @Test
    public void productCouponClaimRefusedByTheServerToastsAndKeepsTheButton() {
        String other = signIn("13900000013", "secret");
        // Another account claims coupon id 4 first; that sets up the refusal this account's claim
        // of the cream coupon meets below.
        api("addons/xshopcoupon/coupon/addCoupon", other, "id", "4");
        String token = signIn("13900000014", "secret");
        View list = couponDialogOf(1);
        waitUntil(() -> "立即领取".equals(button(list, "说明：限玫瑰保湿面霜")));
        couponRow(list, "说明：限玫瑰保湿面霜").findViewById(R.id.bt_operation).performClick();
        waitUntil(() -> "领取失败".equals(toast()));
        // After the refusal the label stays at the unclaimed text and the account holds no
        // coupons.
        assertEquals("立即领取", button(list, "说明：限玫瑰保湿面霜"));
        assertEquals(0, myCoupons(token).size());
    }

    @Test
    public void productCouponScreenListsThatProductsCouponsAndAFailedClaimEndsTheSpinner() {
        signIn("13900000015", "secret");
        // An id other than ALL_COUPON or MY_COUPON is given as a goods id here; goods 4 lists the
        // same three coupons as its dialog.
        CouponActivity centre = start(CouponActivity.class, new Intent().putExtra("id", 4));
        View list = centre.findViewById(R.id.recycler);
        waitUntil(() -> count(list) == 3 && couponRow(list, LONGJING) != null);
        // With the network off the claim fails with a connection toast; settled lets the screen
        // finish before the label is checked, so a spinner still running cannot change it
        // afterwards.
        offline();
        couponRow(list, LONGJING).findViewById(R.id.bt_operation).performClick();
        waitUntil(() -> "连接失败".equals(toast()));
        settled(centre);
        assertEquals("立即领取", button(list, LONGJING));
    }

    @Test
    public void aClaimThatFailedInTheProductSheetCanBeTriedAgain() {
        signIn("13900000017", "secret");
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("goods_id", 4));
        click(details, R.id.ll_coupon);
        View list = details.getSupportFragmentManager().findFragmentByTag("SpecificationView").requireView().findViewById(R.id.recycler);
        waitUntil(() -> count(list) == 3 && couponRow(list, LONGJING) != null);
        // Settling before going offline keeps the list's own loading clear of the failed request.
        settled(details);
        offline();
        couponRow(list, LONGJING).findViewById(R.id.bt_operation).performClick();
        settled(details);
        online();
        // The second tap, back online, succeeds, so the earlier failure left the row able to claim
        // again.
        couponRow(list, LONGJING).findViewById(R.id.bt_operation).performClick();
        waitUntil(() -> "已领取".equals(button(list, LONGJING)));
    }

    @Test
    public void checkoutCouponSheetRestoredAfterRotationClosesOnATap() {
        String token = signIn("13900000016", "secret");
        // Coupon 1 is claimed through the API before checkout, and the buy screen shows it applied
        // as -¥10.00.
        api("addons/xshopcoupon/coupon/addCoupon", token, "id", "1");
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("goods_id", 4));
        click(details, R.id.detail_buy);
        View sheet = details.getSupportFragmentManager().findFragmentByTag("SpecificationView").requireView();
        RecyclerView skus = sheet.findViewById(R.id.recycler);
        waitUntil(() -> skus.findViewHolderForAdapterPosition(1) != null);
        // Picks the SKU at adapter position 1 before submitting, so that the buy screen opens.
        skus.findViewHolderForAdapterPosition(1).itemView.performClick();
        sheet.findViewById(R.id.tv_submit).performClick();
        ActivityController<BuyActivity> controller = nextController(details, BuyActivity.class);
        waitUntil(() -> "-¥10.00".equals(text(controller.get(), R.id.tv_coupon)));
        click(controller.get(), R.id.buy_coupon_ll);
        // Recreating the buy screen while its coupon sheet is open imitates a rotation; the
        // restored sheet is found by its class, CouponView.
        BuyActivity buy = controller.recreate().get();
        View list = fragment(buy, CouponView.class).requireView().findViewById(R.id.recycler);
        waitUntil(() -> count(list) == 1);
        row(list, 0).findViewById(R.id.bt_operation).performClick();
        // Tapping the coupon row's button in the restored sheet removes the fragment tagged
        // SpecificationView.
        waitUntil(() -> buy.getSupportFragmentManager().findFragmentByTag("SpecificationView") == null);
    }

    @Test
    public void remainingDaysReadMinuteDatesAndDatesReadSeconds() {
        // A date without a time gives 0 remaining days, while the same day with hours and minutes
        // gives more than 1000, so countDay reads only the minute format.
        assertEquals(0, TimeUtils.INSTANCE.countDay("2030-12-31"));
        assertTrue(TimeUtils.INSTANCE.countDay("2030-12-31 23:59") > 1000);
        // The number is read as seconds since the epoch, not milliseconds.
        assertEquals("2023-11-14", TimeUtils.INSTANCE.getDateToString(1699963200));
    }

    /** Opens the details of the product and its coupon dialog; returns the dialog's list. */
    private static View couponDialogOf(int goodsId) {
        // The dialog is added under the tag SpecificationView, as are the other sheets opened from
        // the details screen.
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("goods_id", goodsId));
        click(details, R.id.ll_coupon);
        Fragment dialog = details.getSupportFragmentManager().findFragmentByTag("SpecificationView");
        return dialog.requireView().findViewById(R.id.recycler);
    }

    /** The coupon row with that description, once the user has scrolled the list to its end. */
    private static View couponRow(View list, String desc) {
        // Scrolling is skipped on an empty list, where count minus one would be -1.
        if (count(list) > 0) {
            ((RecyclerView) list).scrollToPosition(count(list) - 1);
        }
        return row(list, desc);
    }

    private static String button(View list, String desc) {
        View row = couponRow(list, desc);
        // Returns null when no row with that description is bound yet, so the equals checks in
        // waitUntil keep waiting instead of throwing.
        return row == null ? null : ((TextView) row.findViewById(R.id.bt_operation)).getText().toString();
    }

    private static JsonArray myCoupons(String token) {
        return api("addons/xshopcoupon/coupon/index", token).getAsJsonArray("data");
    }
}
