package com.daltenia.app;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.daltenia.app.activity.MessageActivity;
import com.daltenia.app.staging.R;

import im.ananse.sdk.TwoDevices;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.ConversationOptions;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.messages.MessageType;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

/**
 * The conversation jobs of the app against the stub server: Alice on this device, through the
 * app's screens; Bob as a peer device.
 */
@RunWith(RobolectricTestRunner.class)
public class ConversationTest {
    private TwoDevices env;
    private TwoDevices.Peer bob;

    @Before
    public void setUp() throws Exception {
        env = new TwoDevices();
        bob = env.peer("bob@example.org", "bob");
        env.signUp("alice@example.org", "alice", bob);
    }

    @After
    public void tearDown() throws Exception {
        env.stop();
    }

    /** The 1:1 conversation with Bob, as a tap on him in the Users tab makes it. */
    private Conversation withBob() {
        return env.client.newConversation(env.userId, new ConversationOptions().withVibrate(true), Collections.singletonList(bob.userId));
    }

    private Activity open(Intent intent) {
        return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
    }

    private Intent conversation(Conversation conversation) {
        return new Intent(env.app, MessageActivity.class).putExtra("CONVERSATION_ID", conversation.getId());
    }

    private void type(Activity screen, String text) {
        ((EditText) screen.findViewById(im.ananse.sdk.ui.R.id.atlas_message_composer_text)).setText(text);
        screen.findViewById(im.ananse.sdk.ui.R.id.atlas_message_composer_send).performClick();
        env.runServices();
    }

    private static String text(Message message) throws Exception {
        return new String(message.getMessageParts().get(0).getData(), "UTF-8");
    }

    @Test
    public void textIsSentAndTheReplyShown() throws Exception {
        Activity screen = open(conversation(withBob()));
        type(screen, "hello Bob");
        assertEquals("hello Bob", text(bob.receive()));

        Message reply = env.client.newMessage(env.client.getPartById("hi Alice"));
        reply.setMessageType(MessageType.Text);
        reply.setConvId(SdkHelpers.generateConversationId(bob.userId, Collections.singletonList(env.userId)));
        bob.sendMessage(reply, env.userId + "/" + env.deviceId);
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.messages_list);
        env.await(() -> list.getAdapter().getItemCount() == 2);
    }
}
