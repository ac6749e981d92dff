/*
 * Drives the customer-service chat screens through the app's own navigation and checks the results
 * both on screen and through the backend API. Every chat screen is reached by signing in, setting
 * the application's admin flag, and tapping the online-service button on a product's details,
 * where the flag decides which screen opens. follow checks the started intent, builds that screen
 * from it and records its controller in opened. The @After method then pauses, stops and destroys
 * each recorded screen in the order it was opened.
 */
package com.galrolor.wanourhy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.galrolor.wanourhy.base.AppApplication;
import com.galrolor.wanourhy.ui.DetailsActivity;
import com.galrolor.wanourhy.ui.chat.ChatActivity;
import com.galrolor.wanourhy.ui.chat.ChatAdminActivity;
import com.galrolor.wanourhy.ui.chat.ChatAdminListActivity;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/** Customer-service chat: a customer's chat, the admin's conversation list and conversation. */
public class ChatTest extends AppTestBase {
    /** The chat screens poll on timers until destroyed, so every screen opened here is destroyed after the test. */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    /**
     * Runs after each test over every controller that follow recorded; screens started any other
     * way are not in the list.
     */
    @After
    public void destroyScreens() {
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Reads the next intent the source screen started, fails if there is none or if it names
     * another class, and then builds and sets up the expected screen from that same intent so it
     * receives the extras the app put there.
     */
    private <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /** Opens the chat from a product's "online service" button, as the user does; admin decides which chat screen opens. */
    private <T extends Activity> T openServiceChat(int admin, Class<T> expected) {
        ((AppApplication) RuntimeEnvironment.getApplication()).setAdmin(admin);
        // Goods id 1 only gives the details screen a product; the chat screen chosen depends on
        // the admin flag set just above.
        DetailsActivity details = start(DetailsActivity.class, new Intent().putExtra("goods_id", 1));
        click(details, R.id.online_service);
        return follow(details, expected);
    }

    /**
     * Reads the signed-in account's messages straight from the backend, independent of what the
     * screen shows.
     */
    private static JsonArray messages(String token) {
        return api("addons/xshop/user/im", token).getAsJsonArray("data");
    }

    @Test
    public void customerSendsTextAndPhotoToService() {
        String token = signIn("13900000031", "secret");
        ChatActivity chat = openServiceChat(0, ChatActivity.class);
        View list = chat.findViewById(R.id.recycler);
        // Send is tapped with the input still empty; the wait for exactly one row below shows that
        // this tap added no message.
        click(chat, R.id.img_send);
        type(chat, R.id.et_input, "这款面霜有货吗");
        click(chat, R.id.img_send);
        waitUntil(() -> rows(list) == 1);
        assertEquals("这款面霜有货吗", text(row(list, 0), R.id.tv_client));
        // After a successful send the input box is cleared.
        assertEquals("", text(chat, R.id.et_input));
        // The photo path goes through cropPicture; the second row must show the client image view
        // rather than text.
        click(chat, R.id.img_input);
        cropPicture(chat);
        waitUntil(() -> rows(list) == 2);
        assertEquals(View.VISIBLE, row(list, 1).findViewById(R.id.img_client_content).getVisibility());
        JsonArray sent = messages(token);
        assertEquals(2, sent.size());
        // The server records two messages, and the photo, sent second, carries type 3.
        assertEquals(3, sent.get(1).getAsJsonObject().get("type").getAsInt());
    }

    @Test
    public void adminOpensAConversationWhichMarksItRead() {
        // The customer is registered and writes through the API alone, so the only screens opened
        // in this test belong to the admin.
        String customer = api("addons/xshop/vendor/register", null, "username", "13900000032", "password", "secret", "password1", "secret")
                .getAsJsonObject("data").get("token").getAsString();
        api("addons/xshop/user/im_send", customer, "content", "在吗", "type", "1");
        signIn("13800000000", "admin123");
        // Admin flag 1 makes the service button open the conversation list instead of a chat.
        ChatAdminListActivity conversations = openServiceChat(1, ChatAdminListActivity.class);
        View people = conversations.findViewById(R.id.recycler);
        waitUntil(() -> rows(people) == 1);
        assertEquals("13900000032", text(row(people, 0), R.id.tv_username));
        // The badge counts the customer's one unread message.
        assertEquals("1", text(row(people, 0), R.id.tv_num));

        row(people, 0).performClick();
        ChatAdminActivity chat = follow(conversations, ChatAdminActivity.class);
        View list = chat.findViewById(R.id.recycler);
        waitUntil(() -> rows(list) == 1);
        assertNull(toast());
        type(chat, R.id.et_input, "您好，请问有什么可以帮您");
        click(chat, R.id.img_send);
        waitUntil(() -> rows(list) == 2);
        assertEquals(2, messages(customer).size());
        // The list screen stays alive behind the open chat and refreshes on its own; the badge
        // turns invisible once opening the conversation has marked it read.
        waitUntil(() -> row(people, 0).findViewById(R.id.tv_num).getVisibility() == View.INVISIBLE);
    }
}
