/*
 * Tests the message board: the post list with its image preview, deletion by an admin, and
 * publishing posts with images or a video. Gallery picks are answered without any real gallery:
 * picked takes the next result-requesting intent the host started and feeds it a PictureSelector
 * result built from media and images. Posts are checked both on the board and through the
 * backend's msg_list, which starts with one seeded post, so a newly published post is at index 1.
 * The @Before reset of the PictureSelector click time has to run before each test, or the gallery
 * opening could be ignored.
 */
package com.galrolor.wanourhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.DialogFragment;
import androidx.viewpager.widget.ViewPager;

import com.galrolor.wanourhy.base.AppApplication;
import com.galrolor.wanourhy.ui.comment.CommentListActivity;
import com.galrolor.wanourhy.ui.comment.CommentPublishImgActivity;
import com.galrolor.wanourhy.ui.comment.CommentPublishVideoActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DoubleUtils;
import com.previewlibrary.GPreviewActivity;
import com.wuhenzhizao.titlebar.widget.CommonTitleBar;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Message board jobs: the list with its image preview and admin delete, publishing images or a video. */
public class MessageBoardTest extends AppTestBase {
    /** PictureSelector ignores a second open within 800 ms of the clock, which starts afresh in every test. */
    @Before
    public void forgetLastGalleryOpen() {
        // Zero puts the last open far in the past, so the next gallery open in the test is not
        // ignored.
        ReflectionHelpers.setStaticField(DoubleUtils.class, "lastClickTime", 0L);
    }

    /** Sets the app-wide admin flag, as the profile screen does from the user's is_admin. */
    private static void admin(int isAdmin) {
        ((AppApplication) RuntimeEnvironment.getApplication()).setAdmin(isAdmin);
    }

    /**
     * Waits until the board shows exactly the expected number of posts before the test touches it.
     */
    private static CommentListActivity board(int posts) {
        CommentListActivity board = start(CommentListActivity.class);
        waitUntil(() -> count(board.findViewById(R.id.recycler)) == posts);
        return board;
    }

    private static JsonArray posts() {
        // Reads the posts without a token.
        return api("addons/xshop/user/msg_list", null).getAsJsonArray("data");
    }

    private static LocalMedia media(File file, String mimeType) {
        LocalMedia media = new LocalMedia();
        // Path, real path and compress path all point at the same file, so whichever one the app
        // reads finds it.
        media.setPath(file.getPath());
        media.setRealPath(file.getPath());
        media.setCompressPath(file.getPath());
        media.setFileName(file.getName());
        media.setMimeType(mimeType);
        return media;
    }

    private static List<LocalMedia> images(int n) {
        List<LocalMedia> images = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            // Each image is a distinct file named img0.png, img1.png and so on.
            images.add(media(picture("img" + i + ".png"), "image/png"));
        }
        return images;
    }

    /** Answers the PictureSelector gallery that host started with the given media. */
    private static void picked(Activity host, List<LocalMedia> media) {
        ShadowActivity.IntentForResult gallery = shadowOf(host).getNextStartedActivityForResult();
        // The gallery must have been started with request code 188 for the result to be answered
        // here.
        assertEquals(188, gallery.requestCode);
        // The result list is passed as an ArrayList.
        shadowOf(host).receiveResult(gallery.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(new ArrayList<>(media)));
    }

    @Test
    public void boardListsPostsAndOpensTheImagePreview() {
        signIn("13900000021", "secret");
        CommentListActivity board = board(1);
        View post = row(board.findViewById(R.id.recycler), 0);
        assertEquals("客服小美", text(post, R.id.tv_username));
        assertEquals("欢迎来到留言板，有问题请随时留言。", text(post, R.id.tv_content));
        // Tapping the post's first image opens the preview screen with one page, whose image view
        // gets a drawable once it has loaded.
        row(post.findViewById(R.id.recycler_img), 0).performClick();
        GPreviewActivity preview = next(board, GPreviewActivity.class);
        ViewPager pager = views(preview.getWindow().getDecorView(), ViewPager.class).get(0);
        assertEquals(1, pager.getAdapter().getCount());
        waitUntil(() -> views(pager, android.widget.ImageView.class).get(0).getDrawable() != null);
    }

    @Test
    public void onlyAnAdminSeesDeleteAndItRemovesThePost() {
        signIn("13900000022", "secret");
        admin(0);
        View userRow = row(board(1).findViewById(R.id.recycler), 0);
        // With admin flag 0 the delete control of the seeded post is gone.
        assertEquals(View.GONE, userRow.findViewById(R.id.tv_del).getVisibility());

        signIn("13800000000", "admin123");
        admin(1);
        CommentListActivity board = board(1);
        View delete = row(board.findViewById(R.id.recycler), 0).findViewById(R.id.tv_del);
        assertEquals(View.VISIBLE, delete.getVisibility());
        // With admin flag 1 the control shows, and deleting empties the board and the backend
        // alike.
        delete.performClick();
        waitUntil(() -> count(board.findViewById(R.id.recycler)) == 0);
        assertEquals(0, posts().size());
    }

    @Test
    public void publishedImagePostAppearsOnTheBoard() {
        signIn("13900000023", "secret");
        CommentListActivity board = board(1);
        ((CommonTitleBar) board.findViewById(R.id.titlebar)).getRightTextView().performClick();
        // Running the main looper adds the publish choice dialog before it is looked up by its
        // tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment choice = (DialogFragment) board.getSupportFragmentManager().findFragmentByTag("SpecificationView");
        choice.requireView().findViewById(R.id.tv_pic).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(board).getNextStartedActivityForResult();
        // The publish screen is started by hand from the intent the board sent, and its result is
        // later handed back to the board with receiveResult.
        CommentPublishImgActivity publish = start(CommentPublishImgActivity.class, opened.intent);
        row(publish.findViewById(R.id.recycler), 0).findViewById(R.id.fiv).performClick();
        picked(publish, images(2));
        type(publish, R.id.et_comment, "新到的茶叶");
        click(publish, R.id.bt_publish);
        waitUntil(publish::isFinishing);
        shadowOf(board).receiveResult(opened.intent, shadowOf(publish).getResultCode(), null);
        // After the result the board reloads and shows the new post second, with its two images.
        waitUntil(() -> count(board.findViewById(R.id.recycler)) == 2);
        View post = row(board.findViewById(R.id.recycler), 1);
        assertEquals("新到的茶叶", text(post, R.id.tv_content));
        assertEquals(2, count(post.findViewById(R.id.recycler_img)));
    }

    @Test
    public void publishChoiceRestoredAfterRotationClosesOnAPick() {
        signIn("13900000026", "secret");
        ActivityController<CommentListActivity> controller = controller(CommentListActivity.class, new Intent());
        ((CommonTitleBar) controller.get().findViewById(R.id.titlebar)).getRightTextView().performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreating with the choice dialog open imitates a rotation; picking in the restored
        // dialog removes it.
        CommentListActivity board = controller.recreate().get();
        DialogFragment choice = (DialogFragment) board.getSupportFragmentManager().findFragmentByTag("SpecificationView");
        choice.requireView().findViewById(R.id.tv_pic).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(board.getSupportFragmentManager().findFragmentByTag("SpecificationView"));
    }

    @Test
    public void imagePostNeedsContentAndKeepsAtMostNineImages() {
        signIn("13900000024", "secret");
        CommentPublishImgActivity publish = start(CommentPublishImgActivity.class);
        click(publish, R.id.bt_publish);
        // Publishing with no text shows a toast first.
        assertEquals("请输入内容", toast());
        row(publish.findViewById(R.id.recycler), 0).findViewById(R.id.fiv).performClick();
        picked(publish, images(10));
        assertEquals("只能最多选择9张图片", toast());
        // Of ten picked images nine are kept: the list starts with one row, whose slot opened the
        // gallery, and holds nine images plus that one row afterwards.
        assertEquals(9 + 1, count(publish.findViewById(R.id.recycler)));
        click(publish, R.id.bt_publish);
        waitUntil(publish::isFinishing);
        // The backend stores all nine images on the new post.
        assertEquals(9, posts().get(1).getAsJsonObject().getAsJsonArray("image").size());
    }

    @Test
    public void publishedVideoIsUploadedWithItsCover() {
        signIn("13900000025", "secret");
        File video = picture("clip.mp4");
        // The duration of 3000 ms and the frame time of 3,000,000 µs are the same instant, so the
        // frame is registered at the time the duration reports.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "3000");
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 3_000_000L, Bitmap.createBitmap(32, 18, Bitmap.Config.ARGB_8888));
        CommentPublishVideoActivity publish = start(CommentPublishVideoActivity.class);
        click(publish, R.id.img_add);
        picked(publish, Collections.singletonList(media(video, "video/mp4")));
        type(publish, R.id.et_comment, "开箱视频");
        click(publish, R.id.bt_publish);
        waitUntil(publish::isFinishing);
        // The finished publish screen sets result code 102.
        assertEquals(102, shadowOf(publish).getResultCode());
        JsonObject post = posts().get(1).getAsJsonObject();
        assertEquals("开箱视频", post.get("msg").getAsString());
        assertTrue(post.get("video").getAsString().endsWith(".mp4"));
        // The video and the cover taken from its frame both go to the backend, as .mp4 and .jpg.
        assertTrue(post.get("video_cover").getAsString().endsWith(".jpg"));
    }

    @Test
    public void videoWithoutAFrameIsRefused() {
        signIn("13900000026", "secret");
        CommentPublishVideoActivity publish = start(CommentPublishVideoActivity.class);
        click(publish, R.id.img_add);
        // No metadata or frame is registered for this file, so the cover cannot be made and the
        // video is refused with a toast.
        picked(publish, Collections.singletonList(media(picture("broken.mp4"), "video/mp4")));
        assertEquals("视频转换失败,请选择其它视频", toast());
        click(publish, R.id.bt_publish);
        assertEquals("请输入内容", toast());
        assertFalse(publish.isFinishing());
        // Nothing was published: the backend still holds only the seeded post.
        assertEquals(1, posts().size());
    }
}
