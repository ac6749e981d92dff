/*
 * Robolectric tests that drive the browsing screens against a backend reached through the
 * AppTestBase helpers. Each test starts an activity and waits with waitUntil for the asynchronous
 * loads to fill its lists. It then clicks or drags and checks the views, the next started intent,
 * or data read back through api. Each test that signs in uses its own account number, so server
 * state such as favourites is separate per test. The private helpers at the end find the home
 * fragment, tap shortcuts, read the refresh layout's private flags by reflection, build drag
 * gestures and read the QR payload of a shared image.
 */
package com.galrolor.wanourhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.galrolor.wanourhy.base.AppApplication;
import com.galrolor.wanourhy.ui.DetailsActivity;
import com.galrolor.wanourhy.ui.ShopCarActivity;
import com.galrolor.wanourhy.ui.chat.ChatActivity;
import com.galrolor.wanourhy.ui.comment.CommentListActivity;
import com.galrolor.wanourhy.ui.coupon.CouponActivity;
import com.galrolor.wanourhy.ui.goods.GoodsActivity;
import com.galrolor.wanourhy.ui.home.HomeFragment;
import com.galrolor.wanourhy.ui.main.MainActivity;
import com.galrolor.wanourhy.ui.product.ProductActivity;
import com.galrolor.wanourhy.ui.product.ProductFragment;
import com.galrolor.wanourhy.ui.search.SearchActivity;
import com.google.gson.JsonArray;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;

/** Browsing jobs: home clicks and shortcuts, flash sales, the catalogue, search, details, favourites, share. */
public class BrowseTest extends AppTestBase {
    @Test
    public void homeNavSpecialAndRecommendItemsOpenTheirScreens() {
        signIn("13900000002", "secret");
        MainActivity main = start(MainActivity.class);
        View home = homeOf(main);
        java.util.List<RecyclerView> lists = views(home, RecyclerView.class);
        // The three home lists are addressed by index, so the test relies on views returning the
        // nav, special and recommend RecyclerViews in that order. The special list only needs one
        // laid-out child, because its first child is read directly below.
        waitUntil(() -> row(lists.get(0), "茶饮") != null && lists.get(1).getChildCount() > 0 && row(lists.get(2), "美味食品") != null);
        row(lists.get(0), "茶饮").performClick();
        // A nav row opens the product screen, whose list should hold exactly the two tea products.
        RecyclerView tea = (RecyclerView) next(main, ProductActivity.class).findViewById(R.id.recycler);
        waitUntil(() -> count(tea) == 2 && row(tea, "明前西湖龙井") != null && row(tea, "云南普洱茶饼") != null);
        // The first special item's title is captured before the click, so the details screen's
        // name can be compared with it once it loads.
        String special = ((TextView) lists.get(1).getChildAt(0).findViewById(R.id.tv_title)).getText().toString();
        lists.get(1).getChildAt(0).performClick();
        DetailsActivity details = next(main, DetailsActivity.class);
        waitUntil(() -> special.equals(text(details, R.id.tv_name)));
        row(lists.get(2), "美味食品").performClick();
        // The recommend row is not driven into its screen; only its good_type extra is checked.
        // With a default of 0, a missing extra fails the assertion.
        assertEquals(4, shadowOf(main).getNextStartedActivity().getIntExtra("good_type", 0));
    }

    @Test
    public void homeShortcutsOpenTheirScreens() {
        signIn("13900000003", "secret");
        MainActivity main = start(MainActivity.class);
        View home = homeOf(main);
        // Both sale shortcuts open GoodsActivity and differ only in the goods_type string they
        // pass.
        assertEquals("qiangGou", shortcut(main, home, "优品抢购", GoodsActivity.class).getStringExtra("goods_type"));
        assertEquals("miaosha", shortcut(main, home, "限时秒杀", GoodsActivity.class).getStringExtra("goods_type"));
        shortcut(main, home, "评论", CommentListActivity.class);
        // The coupon centre shortcut passes CouponActivity.ALL_COUPON under the "id" extra.
        assertEquals(CouponActivity.ALL_COUPON, shortcut(main, home, "领券中心", CouponActivity.class).getIntExtra("id", 0));
        CommonTitleBar bar = home.findViewById(R.id.titlebar);
        // The title bar's centre custom view acts as the search entry and its right custom view as
        // the chat entry; started consumes each intent in turn.
        bar.getCenterCustomView().performClick();
        assertEquals(SearchActivity.class.getName(), started(main));
        bar.getRightCustomView().performClick();
        assertEquals(ChatActivity.class.getName(), started(main));
    }

    @Test
    public void flashSaleAndSeckillListTheirProductsAndOpenDetails() {
        // GoodsActivity picks its title and its list from the goods_type extra alone.
        GoodsActivity sale = start(GoodsActivity.class, new Intent().putExtra("goods_type", "qiangGou"));
        assertEquals("优品抢购", ((CommonTitleBar) sale.findViewById(R.id.titlebar)).getCenterTextView().getText().toString());
        View saleList = sale.findViewById(R.id.recycler);
        waitUntil(() -> count(saleList) == 3 && row(saleList, "玫瑰保湿面霜") != null && row(saleList, "每日坚果礼盒") != null);
        row(saleList, "玫瑰保湿面霜").performClick();
        // The first flash sale product carries goods_id 1 into the details screen.
        assertEquals(1, next(sale, DetailsActivity.class).getIntent().getIntExtra("goods_id", 0));
        GoodsActivity seckill = start(GoodsActivity.class, new Intent().putExtra("goods_type", "miaosha"));
        assertEquals("限时秒杀", ((CommonTitleBar) seckill.findViewById(R.id.titlebar)).getCenterTextView().getText().toString());
        View seckillList = seckill.findViewById(R.id.recycler);
        waitUntil(() -> count(seckillList) == 3 && row(seckillList, "氨基酸洁面乳") != null && row(seckillList, "云南普洱茶饼") != null);
    }

    @Test
    public void catalogueLoadsMoreUntilTheEndAndSortsByPrice() {
        ProductActivity catalogue = start(ProductActivity.class);
        RecyclerView list = catalogue.findViewById(R.id.recycler);
        SmartRefreshLayout refresh = catalogue.findViewById(R.id.refreshLayout);
        // The first page holds eight items, and the refresh layout must be idle before the drag.
        // Otherwise a refresh still running could swallow the gesture.
        waitUntil(() -> count(list) == 8 && "玫瑰保湿面霜".equals(title(list, 0)) && !busy(refresh));
        // Scrolling to the last of the eight rows puts the list at its end, so the upward drag
        // counts as load-more instead of pull-to-refresh.
        list.scrollToPosition(7);
        // Finger moves from y 300 to y 100, an upward drag of 200 px.
        drag(refresh, 300, 100);
        assertTrue("a drag at the end loads more", busy(refresh));
        waitUntil(() -> !busy(refresh));
        // The second page is empty, so the count stays at eight.
        assertEquals(8, count(list));
        drag(refresh, 300, 100);
        // After an empty page the layout has no more data to load, so a second drag does not start
        // a load.
        assertFalse("no more data after an empty page", busy(refresh));
        list.scrollToPosition(0);
        // Sort options are picked by index within sort_view. Index 2 is tapped twice to reverse
        // its order. Then index 1 is tapped, and index 2 again gives the same first row as its
        // second tap, so returning to it keeps the last direction.
        java.util.List<TextView> sorts = views(catalogue.findViewById(R.id.sort_view), TextView.class);
        sortBy(sorts.get(2), list, refresh, "竹纤维毛巾");
        sortBy(sorts.get(2), list, refresh, "明前西湖龙井");
        sortBy(sorts.get(1), list, refresh, "每日坚果礼盒");
        sortBy(sorts.get(2), list, refresh, "明前西湖龙井");
        // After the final sort the first row is product 4.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals(4, next(catalogue, DetailsActivity.class).getIntent().getIntExtra("goods_id", 0));
    }

    @Test
    public void searchByHotWordAndCategoryThenOpenAResult() {
        SearchActivity search = start(SearchActivity.class);
        View results = search.findViewById(R.id.recycler_product);
        View hot = search.findViewById(R.id.hot_recycler);
        View categories = search.findViewById(R.id.nav_recycler);
        // The hot-word list holds five entries and the category list seven before any tap.
        waitUntil(() -> count(hot) == 5 && row(hot, "龙井") != null && count(categories) == 7);
        row(hot, "龙井").performClick();
        waitUntil(() -> count(results) == 1 && row(results, "明前西湖龙井") != null);
        // Once results show, the search-word area is hidden.
        assertEquals(View.GONE, search.findViewById(R.id.ll_search_word).getVisibility());
        ((CommonTitleBar) search.findViewById(R.id.titlebar)).getRightCustomView().performClick();
        // The title bar's right custom view opens the category drawer at the end edge.
        DrawerLayout drawer = search.findViewById(R.id.drawer_layout);
        // drawerOpen advances the slide on each poll, so waitUntil's repeated calls finish the
        // opening animation.
        waitUntil(() -> drawerOpen(drawer) && row(categories, "零食") != null);
        row(categories, "零食").performClick();
        // Picking a category closes the drawer and replaces the results with that category's two
        // products.
        waitUntil(() -> !drawerOpen(drawer) && count(results) == 2 && row(results, "风干牛肉干") != null);
        row(results, "风干牛肉干").performClick();
        assertEquals(7, next(search, DetailsActivity.class).getIntent().getIntExtra("goods_id", 0));
    }

    @Test
    public void searchByKeywordShowsResultsOrTheEmptyNotice() {
        SearchActivity search = start(SearchActivity.class);
        View results = search.findViewById(R.id.recycler_product);
        type(search, R.id.keywords, "毛巾");
        // An Enter key-down on the keywords field starts a search, just as the imgSearch tap below
        // does.
        search.findViewById(R.id.keywords).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        waitUntil(() -> count(results) == 1 && row(results, "竹纤维毛巾") != null);
        type(search, R.id.keywords, "不存在的商品");
        click(search, R.id.imgSearch);
        // A keyword with no match empties the list and shows both the search-word area and the
        // no-data image.
        waitUntil(() -> count(results) == 0);
        assertEquals(View.VISIBLE, search.findViewById(R.id.ll_search_word).getVisibility());
        assertEquals(View.VISIBLE, search.findViewById(R.id.img_no_data).getVisibility());
    }

    @Test
    public void detailsShowTheProductWithItsBannerAndLeadOn() {
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("goods_id", 1));
        waitUntil(() -> "玫瑰保湿面霜".equals(text(details, R.id.tv_name)));
        // The price is shown with a currency sign and two decimals.
        assertEquals("¥89.00", text(details, R.id.tv_price));
        assertEquals("快递：顺丰快递", text(details, R.id.tv_delivery_name));
        // Without a distributor account the original price stays hidden; the next test checks the
        // opposite case.
        assertEquals(View.GONE, details.findViewById(R.id.tv_yuanjia).getVisibility());
        // The banner's pages live in the first RecyclerView inside convenientBanner; two images
        // are expected for product 1.
        RecyclerView pages = views(details.findViewById(R.id.convenientBanner), RecyclerView.class).get(0);
        waitUntil(() -> count(pages) == 2 && pages.getChildCount() > 0);
        assertEquals(View.VISIBLE, pages.getChildAt(0).findViewById(R.id.item_image).getVisibility());
        click(details, R.id.ll_classify);
        // started reads and removes the next started intent, so each click is checked against its
        // own screen.
        assertEquals(SearchActivity.class.getName(), started(details));
        click(details, R.id.img_shop_car);
        assertEquals(ShopCarActivity.class.getName(), started(details));
        click(details, R.id.detail_back);
        // The back control finishes the details screen instead of starting another.
        assertTrue(details.isFinishing());
    }

    @Test
    public void aDistributorAlsoSeesTheOriginalPrice() {
        signIn("13800000001", "shop123");
        start(MainActivity.class);
        // Loading MainActivity sets the application type to 1 for this account. The test waits for
        // that before opening details, so the distributor layout is used.
        waitUntil(() -> ((AppApplication) RuntimeEnvironment.getApplication()).getType() == 1);
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("goods_id", 1));
        TextView original = details.findViewById(R.id.tv_yuanjia);
        waitUntil(() -> "¥129.00".contentEquals(original.getText()));
        assertEquals(View.VISIBLE, original.getVisibility());
    }

    @Test
    public void favouriteTogglesOnTheServerAndIsShownAgainOnReopen() {
        String token = signIn("13900000004", "secret");
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("goods_id", 3));
        TextView label = details.findViewById(R.id.tv_favorite);
        waitUntil(() -> "山茶花身体乳".equals(text(details, R.id.tv_name)));
        assertEquals("收藏商品", label.getText().toString());
        click(details, R.id.ll_favorite);
        waitUntil(() -> "取消收藏".contentEquals(label.getText()));
        // The favourite is checked on the server: one entry, for product 3.
        JsonArray favourites = api("addons/xshop/user/favorite", token).getAsJsonArray("data");
        assertEquals(1, favourites.size());
        assertEquals(3, favourites.get(0).getAsJsonObject().get("product_id").getAsInt());
        // A new details screen for the same product must read the favourite state back from the
        // server, so its label starts at the remove text.
        DetailsActivity again = start(DetailsActivity.class, new Intent().putExtra("goods_id", 3));
        TextView againLabel = again.findViewById(R.id.tv_favorite);
        waitUntil(() -> "取消收藏".contentEquals(againLabel.getText()));
        click(again, R.id.ll_favorite);
        waitUntil(() -> "收藏商品".contentEquals(againLabel.getText()));
        // Tapping again removes the favourite on the server as well.
        assertEquals(0, api("addons/xshop/user/favorite", token).getAsJsonArray("data").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shareOpensTheChooserWithTheQrCodeOfTheLinkAndADistributorsPid() throws Exception {
        // Runs under native graphics so the decoded JPEG has real pixels for the QR reader.
        // Without a distributor, the QR holds the plain login link.
        assertEquals("http://share.example:81/index/login/login", sharedQrText());
        signIn("13800000001", "shop123");
        ((AppApplication) RuntimeEnvironment.getApplication()).setType(1);
        // After signing in as a distributor and setting the type to 1, the same link carries a pid
        // query parameter.
        assertEquals("http://share.example:81/index/login/login?pid=2", sharedQrText());
    }

    @Test
    public void failedBrowseRequestsEndTheSpinner() {
        // Every request below is made offline. Each failed call follows one request and checks the
        // details, goods or search screen that sent it.
        offline();
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("goods_id", 1));
        failed(details);
        // The favourite tap is a second request from the same details screen and is checked
        // separately.
        click(details, R.id.ll_favorite);
        failed(details);
        failed(start(GoodsActivity.class, new Intent().putExtra("goods_type", "qiangGou")));
        failed(start(GoodsActivity.class, new Intent().putExtra("goods_type", "miaosha")));
        SearchActivity search = start(SearchActivity.class);
        failed(search);
        type(search, R.id.keywords, "毛巾");
        click(search, R.id.imgSearch);
        failed(search);
    }

    @Test
    public void catalogueAsksAgainForThePageThatFailed() {
        ProductActivity catalogue = start(ProductActivity.class);
        RecyclerView list = catalogue.findViewById(R.id.recycler);
        SmartRefreshLayout refresh = catalogue.findViewById(R.id.refreshLayout);
        // The first page must be loaded and the layout idle before going offline, so that only the
        // page-2 request fails.
        waitUntil(() -> count(list) == 8 && !busy(refresh));
        list.scrollToPosition(7);
        offline();
        drag(refresh, 300, 100);
        waitUntil(() -> !busy(refresh));
        // Back online, a second drag retries the load.
        online();
        drag(refresh, 300, 100);
        waitUntil(() -> !busy(refresh));
        java.util.List<String> sent = requests();
        // The last two requests both ask for page 2, so the failed page is not counted as loaded
        // and the retry does not skip to page 3.
        assertTrue(sent.get(sent.size() - 2).endsWith("&page=2"));
        assertTrue(sent.get(sent.size() - 1).endsWith("&page=2"));
    }

    @Test
    public void catalogueRotatedKeepsItsCategory() {
        // The catalogue is opened for category 5 and then recreated as a rotation would.
        ActivityController<ProductActivity> controller = controller(ProductActivity.class, new Intent().putExtra("good_type", 5));
        ProductActivity rotated = controller.recreate().get();
        java.util.function.Supplier<java.util.stream.Stream<Fragment>> pages =
                () -> rotated.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ProductFragment);
        // After recreation exactly two ProductFragment pages must exist, each with a two-item
        // list. Duplicate restored fragments would raise the count above two.
        waitUntil(() -> pages.get().count() == 2
                && pages.get().allMatch(f -> f.getView() != null && count(f.requireView().findViewById(R.id.recycler)) == 2));
    }

    @Test
    public void homeListsRebuiltWithTheirViewAreNotRepeated() {
        signIn("13900000005", "secret");
        MainActivity main = start(MainActivity.class);
        HomeFragment home = fragment(main, HomeFragment.class);
        java.util.List<RecyclerView> before = views(home.requireView(), RecyclerView.class).subList(0, 3);
        waitUntil(() -> before.stream().allMatch(l -> count(l) > 0) && row(before.get(2), "美味食品") != null);
        // Counts and first items are captured so the lists built after the view is rebuilt can be
        // compared with them.
        int[] counts = before.stream().mapToInt(AppTestBase::count).toArray();
        Object[] firsts = before.stream().map(l -> item(l)).toArray();
        // Detaching and attaching the same fragment destroys and recreates its view while the
        // fragment instance is kept.
        home.getParentFragmentManager().beginTransaction().detach(home).commitNow();
        home.getParentFragmentManager().beginTransaction().attach(home).commitNow();
        java.util.List<RecyclerView> after = views(home.requireView(), RecyclerView.class).subList(0, 3);
        for (int i = 0; i < 3; i++) {
            RecyclerView list = after.get(i);
            Object first = firsts[i];
            // The new first item must be a different object from the old one, so the list was
            // filled again. The equal count then shows the data was replaced, not appended to the
            // old rows.
            waitUntil(() -> count(list) > 0 && item(list) != first);
            assertEquals(counts[i], count(list));
        }
    }

    /** The first item of a data-bound list. */
    private static Object item(RecyclerView list) {
        // The cast holds only for lists bound through BindingRecyclerViewAdapter; any other
        // adapter throws ClassCastException.
        return ((me.tatarka.bindingcollectionadapter2.BindingRecyclerViewAdapter<?>) list.getAdapter()).getAdapterItem(0);
    }

    /** Shares product 1 from its details screen and reads the QR code of the image sent to the chooser. */
    private static String sharedQrText() throws Exception {
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("goods_id", 1));
        waitUntil(() -> "玫瑰保湿面霜".equals(text(details, R.id.tv_name)));
        click(details, R.id.share_bt);
        // Sharing starts a chooser whose EXTRA_INTENT is the actual send intent.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The image travels as a content Uri in EXTRA_STREAM. It is opened through the screen's
        // content resolver, and try-with-resources closes the stream.
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = details.getContentResolver().openInputStream(image)) {
            byte[] jpeg = in.readAllBytes();
            // The bytes are decoded into a Bitmap, and qrText reads the code from it.
            return qrText(BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length));
        }
    }

    private static View homeOf(MainActivity main) {
        // Returns the view of the first HomeFragment among MainActivity's fragments. requireView
        // throws if that fragment has no view yet.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeFragment) {
                return f.requireView();
            }
        }
        throw new AssertionError("no home fragment");
    }

    /** Taps the home shortcut labelled {@code label} and returns the intent it started, after checking its screen. */
    private static Intent shortcut(MainActivity main, View home, String label, Class<?> screen) {
        for (TextView t : views(home, TextView.class)) {
            // The label is matched by its text, and its parent is clicked because the label sits
            // inside the clickable shortcut container.
            if (label.contentEquals(t.getText())) {
                ((View) t.getParent()).performClick();
                // Idling the main looper runs work the click posted before the next started intent
                // is read.
                shadowOf(Looper.getMainLooper()).idle();
                Intent started = shadowOf(main).getNextStartedActivity();
                assertEquals(screen.getName(), started.getComponent().getClassName());
                return started;
            }
        }
        throw new AssertionError("no shortcut " + label);
    }

    /** Whether the end drawer is open; steps its slide as a draw pass would, which Robolectric does not run. */
    private static boolean drawerOpen(DrawerLayout drawer) {
        // computeScroll moves the drawer's settle one step, standing in for the draw pass.
        drawer.computeScroll();
        return drawer.isDrawerOpen(GravityCompat.END);
    }

    private static String started(android.app.Activity from) {
        // Consumes the next started intent; a NullPointerException means nothing was started.
        return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
    }

    private static String title(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        // Returns null while position has no view holder, so a waitUntil condition built on it
        // keeps polling instead of failing.
        return holder == null ? null : ((TextView) holder.itemView.findViewById(R.id.tv_title)).getText().toString();
    }

    private static void sortBy(TextView sort, RecyclerView list, SmartRefreshLayout refresh, String firstTitle) {
        sort.performClick();
        // Waits until the expected row is first and no refresh or load is running, so the next
        // sort tap is not made mid-load.
        waitUntil(() -> firstTitle.equals(title(list, 0)) && !busy(refresh));
    }

    /** Whether the refresh layout is refreshing or loading more. */
    private static boolean busy(SmartRefreshLayout refresh) {
        try {
            // The names must match SmartRefreshLayout's private boolean fields; if either is
            // missing, the reflective lookup fails and ends in an AssertionError.
            for (String name : new String[]{"refreshing", "loading"}) {
                java.lang.reflect.Field f = SmartRefreshLayout.class.getDeclaredField(name);
                f.setAccessible(true);
                if (f.getBoolean(refresh)) {
                    return true;
                }
            }
            return false;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static void drag(View view, float fromY, float toY) {
        // Idling first completes pending layout, so getWidth is real and x is the horizontal
        // centre.
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        // Down, move and up are sent 0, 50 and 100 ms after t, all at the same x. A fromY of 300
        // and toY of 100 give a 200 px upward drag.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, toY, 0));
    }
}
