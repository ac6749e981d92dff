/*
 * Robolectric tests of the personal page and the screens it leads to, run in native graphics mode
 * so bitmaps are really drawn and can be checked pixel by pixel or decoded as QR codes. Each test
 * signs in an account and prepares data through `api`. It then opens the main screen's personal
 * tab or a settings screen and drives it with clicks and simulated activity results. Outcomes are
 * checked through the launched intents, toasts, and the user data read back from the server by
 * `profile`.
 */
package com.galrolor.wanourhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galrolor.wanourhy.custom.CircleImageView;
import com.galrolor.wanourhy.ui.AddressActivity;
import com.galrolor.wanourhy.ui.CommonWebViewActivity;
import com.galrolor.wanourhy.ui.DetailsActivity;
import com.galrolor.wanourhy.ui.WithdrawActivity;
import com.galrolor.wanourhy.ui.balance.BalanceActivity;
import com.galrolor.wanourhy.ui.coupon.CouponActivity;
import com.galrolor.wanourhy.ui.favorite.FavoriteActivity;
import com.galrolor.wanourhy.ui.main.MainActivity;
import com.galrolor.wanourhy.ui.order.ui.OrderActivity;
import com.galrolor.wanourhy.ui.personal.PasswordChangeActivity;
import com.galrolor.wanourhy.ui.personal.PersonInfoActivity;
import com.galrolor.wanourhy.ui.personal.PersonalFragment;
import com.galrolor.wanourhy.ui.personal.SettingActivity;
import com.galrolor.wanourhy.ui.search.SearchFaHuoActivity;
import com.google.gson.JsonObject;
import com.theartofdev.edmodo.cropper.CropImageActivity;
import com.uuzuche.lib_zxing.activity.CaptureActivity;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

/** Profile jobs: the personal page, binding by scan, edit info and avatar, favourites, settings pages. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileTest extends AppTestBase {

    /** Opens the personal tab of a new main screen and waits for the profile to fill it. */
    private static View personalPage(MainActivity main, String nickname) {
        // Tab 3 is the personal tab; its data loads asynchronously, so the shown nickname signals
        // that the profile has arrived.
        tab(main, 3).performClick();
        View page = fragment(main, PersonalFragment.class).requireView();
        waitUntil(() -> nickname.equals(text(page, R.id.nick_name)));
        return page;
    }

    private static JsonObject profile(String token) {
        // Returns the `data` object of the user index endpoint, holding fields such as `p_count`,
        // `nickname` and `avatar`.
        return api("addons/xshop/user/index", token).getAsJsonObject("data");
    }

    @Test
    public void distributorSeesHisCountersRoundAvatarAndQrCode() {
        String child = signIn("13900000011", "secret");
        // The child account binds to referrer pid 1, which gives the admin account its subordinate
        // count of 1.
        api("addons/xshop/user/binding", child, "pid", "1");
        String admin = signIn("13800000000", "admin123");
        // One favourite of product 1 makes the favourite counter read 1.
        api("addons/xshop/product/favorite", admin, "id", "1", "state", "1");
        MainActivity main = start(MainActivity.class);
        View page = personalPage(main, "客服小美");
        assertEquals("1", text(page, R.id.tv_p_count));
        assertEquals("1", text(page, R.id.tv_favorite_count));
        // For this account the scan icon and the apply row are hidden.
        assertEquals(View.GONE, page.findViewById(R.id.image_scan).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_apply).getVisibility());
        CircleImageView avatar = page.findViewById(R.id.img_avatar);
        Bitmap placeholder = ((BitmapDrawable) main.getDrawable(R.drawable.avatar_def)).getBitmap();
        // Waits until the loaded avatar has replaced the default placeholder bitmap.
        waitUntil(() -> !((BitmapDrawable) avatar.getDrawable()).getBitmap().sameAs(placeholder));
        Bitmap shot = Bitmap.createBitmap(avatar.getWidth(), avatar.getHeight(), Bitmap.Config.ARGB_8888);
        avatar.draw(new Canvas(shot));
        // Drawing the view shows its shape: the corner pixel (1,1) must be fully transparent and
        // the centre opaque, as for a round clip.
        assertEquals(0, Color.alpha(shot.getPixel(1, 1)));
        assertNotEquals(0, Color.alpha(shot.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2)));
        page.findViewById(R.id.img_code).performClick();
        // Idling the main looper lets the dialog fragment opened by the click attach and create
        // its view.
        shadowOf(Looper.getMainLooper()).idle();
        androidx.fragment.app.Fragment dialog = fragment(main, PersonalFragment.class).getChildFragmentManager().findFragmentByTag("ImageView");
        android.widget.ImageView code = dialog.requireView().findViewById(R.id.image_base64);
        waitUntil(() -> code.getDrawable() instanceof BitmapDrawable);
        // The QR bitmap is decoded back to text, which must be the share link ending in `pid=1`.
        assertEquals("http://share.example:81/index/login/login?pid=1", qrText(((BitmapDrawable) code.getDrawable()).getBitmap()));
    }

    @Test
    public void personalMenuOpensEachScreen() {
        signIn("13900000012", "secret");
        MainActivity main = start(MainActivity.class);
        View page = personalPage(main, "13900000012");
        // Pairs of a clickable view id on the personal page and the activity its click must start.
        Object[][] entries = {
                {R.id.coupon_ll, CouponActivity.class}, {R.id.out, WithdrawActivity.class},
                {R.id.mingxi, BalanceActivity.class}, {R.id.ll_address, AddressActivity.class},
                {R.id.ll_uncomment, OrderActivity.class}, {R.id.ll_person_info, PersonInfoActivity.class},
                {R.id.ll_favorite, FavoriteActivity.class}, {R.id.ll_search_send, SearchFaHuoActivity.class},
                {R.id.image_setting, SettingActivity.class}};
        for (Object[] entry : entries) {
            page.findViewById((Integer) entry[0]).performClick();
            // `getNextStartedActivity` removes the intent it returns, so each pass sees only the
            // intent its own click started.
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) entry[1]).getName(), intent.getComponent().getClassName());
            if (entry[1] == CouponActivity.class) {
                // The coupon screen is opened with `id` -2, and the order screen with `position`
                // 4, the 待评价 tab in the order tests.
                assertEquals(-2, intent.getIntExtra("id", 0));
            } else if (entry[1] == OrderActivity.class) {
                assertEquals(4, intent.getIntExtra("position", 0));
            }
        }
        // A plain member sees neither the QR code icon nor the subordinates row.
        assertEquals(View.GONE, page.findViewById(R.id.img_code).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.ll_my_subordinates).getVisibility());
    }

    @Test
    public void scanResultBindsTheScannedReferrer() {
        // The camera and storage permissions are granted up front, so a click on the scan icon
        // goes straight to starting the scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        signIn("13900000013", "secret");
        MainActivity main = start(MainActivity.class);
        View scan = personalPage(main, "13900000013").findViewById(R.id.image_scan);
        scan.performClick();
        Intent request = shadowOf(main).getNextStartedActivity();
        // A scan result marked `RESULT_FAILED` must only show the 解析二维码失败 toast.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra(CodeUtils.RESULT_TYPE, CodeUtils.RESULT_FAILED));
        assertTrue(ShadowToast.showedToast("解析二维码失败"));

        // The scan icon ignores a click within a second of the last one (OnMultiClickListener).
        long clicked = System.currentTimeMillis();
        waitUntil(() -> System.currentTimeMillis() - clicked > 1000);
        scan.performClick();
        request = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), request.getComponent().getClassName());
        String dealerCode = "http://share.example:81/index/login/login?pid=2";
        // The scanner is started with the scanned text already in its intent, and the result it
        // sets is handed back to the main screen.
        CaptureActivity capture = start(CaptureActivity.class, new Intent(request).putExtra(CodeUtils.RESULT_STRING, dealerCode));
        shadowOf(main).receiveResult(request, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
        waitUntil(() -> ShadowToast.showedToast("绑定成功"));
        // Signing in through the vendor endpoint gives the dealer's token, whose profile must now
        // count one subordinate, the scanning user.
        String dealer = api("addons/xshop/vendor/login", null, "username", "13800000001", "password", "shop123")
                .getAsJsonObject("data").get("token").getAsString();
        assertEquals(1, profile(dealer).get("p_count").getAsInt());
    }

    @Test
    public void titleBarSaveStoresTheNewNickname() {
        String token = signIn("13900000014", "secret");
        PersonInfoActivity info = start(PersonInfoActivity.class);
        // The account field shows the phone number once the profile has loaded, so typing cannot
        // be overwritten by it.
        waitUntil(() -> "13900000014".equals(text(info.getWindow().getDecorView(), R.id.tv_account)));
        type(info, R.id.nick_name, "小明");
        ((CommonTitleBar) info.findViewById(R.id.titlebar)).getRightTextView().performClick();
        waitUntil(() -> ShadowToast.showedToast("上传成功"));
        // The saved nickname is read back from the server, not only from the screen.
        assertEquals("小明", profile(token).get("nickname").getAsString());
    }

    @Test
    public void croppedAvatarIsUploaded() throws Exception {
        String token = signIn("13900000015", "secret");
        PersonInfoActivity info = start(PersonInfoActivity.class);
        // Clicking the avatar asks for `CropImageActivity` with a result request.
        click(info, R.id.img_avatar);
        Intent cropRequest = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());
        CropImageActivity crop = start(CropImageActivity.class, new Intent(cropRequest));
        // A 400 by 300 solid blue PNG is written to the cache directory as the picked photo.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        Bitmap picked = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picked.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The cropper in turn asks for an image; it is answered with the file URI of the PNG.
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The cropper's result is handed back to the info screen, which uploads it.
        shadowOf(info).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitUntil(() -> ShadowToast.showedToast("上传成功"));
        // The avatar is stored as Base64; it decodes to a 200 by 200 image although the source was
        // 400 by 300.
        byte[] avatar = Base64.getDecoder().decode(profile(token).get("avatar").getAsString());
        java.awt.image.BufferedImage image = ImageIO.read(new ByteArrayInputStream(avatar));
        assertEquals(200, image.getWidth());
        assertEquals(200, image.getHeight());
    }

    @Test
    public void favouritesDeleteOnlyTheSelectedRows() {
        String token = signIn("13900000016", "secret");
        api("addons/xshop/product/favorite", token, "id", "1", "state", "1");
        api("addons/xshop/product/favorite", token, "id", "2", "state", "1");
        FavoriteActivity favorites = start(FavoriteActivity.class);
        RecyclerView list = favorites.findViewById(R.id.recy_shop_car);
        // Both the adapter count and the laid-out children must be 2 before rows can be selected.
        waitUntil(() -> count(list) == 2 && list.getChildCount() == 2);
        click(favorites, R.id.tv_delete);
        // Deleting with nothing selected only shows the 请选择商品！ toast.
        assertEquals("请选择商品！", toast());
        // Selects the first row, product 1, so only that favourite is deleted and product 2
        // remains.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.rad_statu).performClick();
        click(favorites, R.id.tv_delete);
        waitUntil(() -> count(list) == 1 && list.getChildCount() == 1);
        com.google.gson.JsonArray left = api("addons/xshop/user/favorite", token).getAsJsonArray("data");
        assertEquals(1, left.size());
        assertEquals(2, left.get(0).getAsJsonObject().get("product_id").getAsInt());
        // The remaining row opens the product page with `goods_id` 2.
        list.getChildAt(0).performClick();
        Intent details = shadowOf(favorites).getNextStartedActivity();
        assertEquals(DetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(2, details.getIntExtra("goods_id", 0));
    }

    @Test
    public void failedProfileRequestsEndTheSpinner() {
        signIn("13900000018", "secret");
        // The account is signed in first, so each screen below fails on its own request.
        offline();
        failed(start(FavoriteActivity.class));
        failed(start(PersonInfoActivity.class));
        PasswordChangeActivity change = start(PasswordChangeActivity.class);
        // A full form with matching new passwords makes the change request actually get sent.
        type(change, R.id.et_old_password, "secret");
        type(change, R.id.et_new_password, "better");
        type(change, R.id.et_config_password, "better");
        click(change, R.id.bt_change);
        failed(change);
    }

    @Test
    public void htmlContentIsShownWhole() {
        // The markup contains '%' and '#', which must reach the WebView unchanged.
        String html = "<p style=\"color:#c00;width:50%\">100% 正品 #1</p>";
        CommonWebViewActivity web = start(CommonWebViewActivity.class, new Intent().putExtra("title", "说明").putExtra("content", html));
        // The data given to `loadDataWithBaseURL` must equal the input character for character.
        assertEquals(html, shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadDataWithBaseURL().data);
    }

    @Test
    public void privacyPolicyOpensInTheWebPage() {
        signIn("13900000017", "secret");
        SettingActivity setting = start(SettingActivity.class);
        click(setting, R.id.ll_privacy_policy);
        CommonWebViewActivity web = next(setting, CommonWebViewActivity.class);
        // The web page's header shows the `privacy_policy` string and loads the fixed policy URL.
        assertEquals(setting.getString(R.string.privacy_policy), text(web.getWindow().getDecorView(), R.id.header_title));
        assertEquals("http://203.0.113.10:81/index.php/index/index/log",
                shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
    }
}
