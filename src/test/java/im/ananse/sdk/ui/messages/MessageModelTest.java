package im.ananse.sdk.ui.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import im.ananse.realmpersistence.model.AnanseConversation;

import org.junit.Test;

public class MessageModelTest {

    @Test
    public void sendResultStoredByValueIsReadBackByPosition() {
        for (SendResult result : SendResult.values()) {
            assertEquals(result, SendResult.values()[result.value()]);
        }
    }

    @Test
    public void metadataIsStoredAndRemovedAtKeyPath() {
        Conversation conversation = new AnanseConversation();
        conversation.putMetadataAtKeyPath("group.name", "Friends");
        assertEquals("Friends", conversation.getMetadata().getExtra("group.name"));

        conversation.removeMetadataAtKeyPath("group.name");
        assertNull(conversation.getMetadata().getExtra("group.name"));
    }
}
