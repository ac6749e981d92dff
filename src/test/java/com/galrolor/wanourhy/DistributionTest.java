/*
 * Tests the distribution screens: a distributor's subordinates and earnings, one subordinate's
 * purchases, and the distributor application form. subordinateWithPaidOrder sets up data through
 * the backend API and Backend.markPaid; the tests then sign in as the seeded distributor and read
 * the screens. Application tests fill the form, pick a category from its sheet, crop photos, and
 * read what the backend holds through reflection on its private applies array.
 * applicationNamesTheFirstMissingField submits again after each field and so fixes the order in
 * which the form checks its fields.
 */
package com.galrolor.wanourhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrolor.wanourhy.custom.BrandView;
import com.galrolor.wanourhy.ui.distribution.ApplyActivity;
import com.galrolor.wanourhy.ui.distribution.ConsumptionListActivity;
import com.galrolor.wanourhy.ui.distribution.MySubordinatesActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import backend.Backend;

/** Distribution jobs: my subordinates, a subordinate's purchases, the distributor application. */
public class DistributionTest extends AppTestBase {
    /** A customer bound under the seeded distributor 13800000001 who paid for one face cream; returns the order number. */
    private static String subordinateWithPaidOrder() {
        // Registers through the API instead of signIn because the token is needed for the binding
        // and order calls below.
        String token = api("addons/xshop/vendor/register", null, "username", "13900000011", "password", "secret", "password1", "secret")
                .getAsJsonObject("data").get("token").getAsString();
        api("addons/xshop/user/binding", token, "pid", "2");
        // Orders SKU 11, whose purchase the screen later shows as ¥89.00.
        String sn = api("addons/xshop/order/add", token, "sku_id", "11", "pick", "2").get("data").getAsString();
        // Fails the test at once if the backend could not mark the order paid, since every
        // earnings figure depends on it.
        assertTrue(Backend.markPaid(sn));
        return sn;
    }

    private static MySubordinatesActivity subordinatesOfDistributor() {
        signIn("13800000001", "shop123");
        MySubordinatesActivity screen = start(MySubordinatesActivity.class);
        // Waits for exactly one subordinate row, the customer bound in subordinateWithPaidOrder.
        waitUntil(() -> rows(screen.findViewById(R.id.recycler)) == 1);
        return screen;
    }

    @Test
    public void distributorSeesSubordinatesAndEarnings() {
        subordinateWithPaidOrder();
        MySubordinatesActivity screen = subordinatesOfDistributor();
        // One order paid just now counts toward day, month and year alike: 8.90 is a tenth of the
        // ¥89.00 purchase.
        assertEquals("8.90", text(screen, R.id.tv_day_money));
        assertEquals("8.90", text(screen, R.id.tv_month_money));
        assertEquals("8.90", text(screen, R.id.tv_year_money));
        assertEquals("13900000011", text(row(screen.findViewById(R.id.recycler), 0), R.id.tv_username));
    }

    @Test
    public void tappingASubordinateListsTheirPurchases() {
        String sn = subordinateWithPaidOrder();
        MySubordinatesActivity subordinates = subordinatesOfDistributor();
        row(subordinates.findViewById(R.id.recycler), 0).performClick();
        // Tapping the subordinate row opens the purchase list for that user.
        ConsumptionListActivity purchases = next(subordinates, ConsumptionListActivity.class);
        View list = purchases.findViewById(R.id.recycler);
        waitUntil(() -> rows(list) == 1);
        View purchase = row(list, 0);
        assertEquals(sn, text(purchase, R.id.tv_order_id));
        assertEquals("¥89.00", text(purchase, R.id.tv_money));
        // Per purchase the screen shows the order amount ¥89.00 and the distributor's share ¥8.90.
        assertEquals("¥8.90", text(purchase, R.id.tv_money_log));
    }

    @Test
    public void purchasesOfSomeoneElsesCustomerAreRefused() {
        signIn("13900000012", "secret");
        // This account has no subordinates, so asking for user 2's purchases is refused with a
        // toast and the list stays empty.
        ConsumptionListActivity purchases = start(ConsumptionListActivity.class, new Intent().putExtra(ConsumptionListActivity.USER_ID, "2"));
        waitUntil(() -> "该用户不是您的下级".equals(toast()));
        assertEquals(0, rows(purchases.findViewById(R.id.recycler)));
    }

    private static void pickFirstCategory(ApplyActivity apply) {
        click(apply, R.id.tv_category);
        DialogFragment picker = (DialogFragment) apply.getSupportFragmentManager().findFragmentByTag("SpecificationView");
        View list = picker.requireView().findViewById(R.id.recycler);
        // The category sheet loads asynchronously, so the wait covers both the adapter being
        // attached and rows being present.
        waitUntil(() -> ((RecyclerView) list).getAdapter() != null && rows(list) > 0);
        row(list, 0).findViewById(R.id.bt_operation).performClick();
        // The first category's name fills the field; its id 1 is what the backend holds after
        // submission.
        assertEquals("护肤", text(apply, R.id.tv_category));
    }

    private static JsonArray heldApplications() {
        try {
            // The backend keeps submitted applications in a private static field; get(null) reads
            // it because the field is static.
            java.lang.reflect.Field field = Backend.class.getDeclaredField("applies");
            field.setAccessible(true);
            return (JsonArray) field.get(null);
        } catch (ReflectiveOperationException e) {
            // Any reflective failure becomes an AssertionError, so the test fails without
            // declaring checked exceptions.
            throw new AssertionError(e);
        }
    }

    @Test
    public void categorySheetRestoredAfterRotationClosesOnAPick() {
        signIn("13900000015", "secret");
        ActivityController<ApplyActivity> controller = controller(ApplyActivity.class, new Intent());
        click(controller.get(), R.id.tv_category);
        // Recreating with the category sheet open imitates a rotation; the restored sheet is found
        // by its class, BrandView.
        ApplyActivity apply = controller.recreate().get();
        View list = fragment(apply, BrandView.class).requireView().findViewById(R.id.recycler);
        waitUntil(() -> ((RecyclerView) list).getAdapter() != null && rows(list) > 0);
        row(list, 0).findViewById(R.id.bt_operation).performClick();
        waitUntil(() -> apply.getSupportFragmentManager().findFragmentByTag("SpecificationView") == null);
    }

    @Test
    public void completeApplicationReachesTheBackend() {
        signIn("13900000013", "secret");
        ApplyActivity apply = start(ApplyActivity.class);
        type(apply, R.id.et_name, "张三");
        type(apply, R.id.et_phone, "13900000013");
        type(apply, R.id.et_address, "杭州市西湖区文三路1号");
        pickFirstCategory(apply);
        // Each of the three document photos goes through its own tap and crop; all three are
        // needed for the submission to pass.
        for (int photo : new int[]{R.id.img_cart_up, R.id.img_cart_down, R.id.img_cart_yyzz}) {
            click(apply, photo);
            cropPicture(apply);
        }
        click(apply, R.id.bt_submit);
        waitUntil(apply::isFinishing);
        assertEquals("申请已提交，请等待审核", toast());
        JsonObject held = heldApplications().get(0).getAsJsonObject();
        assertEquals("张三", held.get("name").getAsString());
        assertEquals("杭州市西湖区文三路1号", held.get("address").getAsString());
        assertEquals("1", held.get("category").getAsString());
        for (String photo : new String[]{"cart_up", "cart_down", "cart_yyzz"}) {
            // Each photo is stored as a path under /uploads/ ending in .jpg.
            assertTrue(held.get(photo).getAsString().matches("/uploads/.*\\.jpg"));
        }
    }

    private static void submitSays(ApplyActivity apply, String expected) {
        click(apply, R.id.bt_submit);
        assertEquals(expected, toast());
    }

    @Test
    public void applicationNamesTheFirstMissingField() {
        signIn("13900000014", "secret");
        ApplyActivity apply = start(ApplyActivity.class);
        submitSays(apply, "请输入姓名");
        // A name of spaces alone is rejected in the same way as an empty one.
        type(apply, R.id.et_name, "  ");
        submitSays(apply, "请输入姓名");
        type(apply, R.id.et_name, "张三");
        submitSays(apply, "请输入联系电话");
        type(apply, R.id.et_phone, "13900000014");
        submitSays(apply, "请输入地址");
        type(apply, R.id.et_address, "杭州市");
        submitSays(apply, "请选择类别");
        pickFirstCategory(apply);
        // One photo out of three still fails the photo check.
        click(apply, R.id.img_cart_up);
        cropPicture(apply);
        submitSays(apply, "请上传证件照片");
        assertFalse(apply.isFinishing());
        // Every failed submission keeps the screen open and leaves the backend with no
        // application.
        assertEquals(0, heldApplications().size());
    }
}
