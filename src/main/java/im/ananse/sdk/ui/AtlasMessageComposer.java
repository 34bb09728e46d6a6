/*
 * Keeps one current conversation and pushes it to the ComposerSystemMessages and to every
 * attachment item whenever it changes. Those helpers are also given the context, client and user
 * store as they are attached. Activity and permission results from the host Activity must be
 * forwarded through the two handle methods so the attachment items can finish their work. init
 * must come first, because the views and the client used by the setters are set there.
 */
package im.ananse.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.cells.ActionCell;
import im.ananse.sdk.ui.cells.system.ComposerSystemMessages;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Conversation;

import java.util.ArrayList;
import java.util.List;

/**
 * Text field with a send button and an attachment button. Send hands the typed text to the
 * ComposerSystemMessages; the attachment button lists the attachment items and runs the one
 * picked. Both send to the conversation set last.
 */
public class AtlasMessageComposer extends LinearLayout {
    private EditText textView;
    private Button sendButton;
    private ImageButton attachButton;
    private ChatClient client;
    private UserStore userStore;
    private ComposerSystemMessages systemMessages;
    private Conversation conversation;
    /**
     * The order of addition is the order of the entries in the attachment dialog.
     */
    private final List<ActionCell> attachmentItems = new ArrayList<>();

    public AtlasMessageComposer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AtlasMessageComposer init(ChatClient client, UserStore userStore) {
        this.client = client;
        this.userStore = userStore;
        LayoutInflater.from(getContext()).inflate(R.layout.atlas_message_composer, this, true);
        textView = (EditText) findViewById(R.id.atlas_message_composer_text);
        sendButton = (Button) findViewById(R.id.atlas_message_composer_send);
        attachButton = (ImageButton) findViewById(R.id.atlas_message_composer_attach);
        sendButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = textView.getText().toString().trim();
                // The text is trimmed, so "  hi  " is sent as "hi" and blank input sends nothing.
                // The field is cleared only when sendText reports success, so a failed send keeps
                // the typed text.
                if (!text.isEmpty() && conversation != null && systemMessages != null && systemMessages.sendText(text)) {
                    textView.setText("");
                }
            }
        });
        attachButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showAttachments();
            }
        });
        return this;
    }

    public AtlasMessageComposer setSystemMessages(ComposerSystemMessages systemMessages) {
        this.systemMessages = systemMessages;
        // Gets the client and user store from init, and the current conversation, which may still
        // be null until setConversation is called.
        systemMessages.init(getContext(), client, userStore);
        systemMessages.setConversation(conversation);
        return this;
    }

    public AtlasMessageComposer addAttachmentItems(ActionCell... items) {
        for (ActionCell item : items) {
            item.init(getContext(), client, userStore);
            // Items added before a conversation is set get null here and are updated by the next
            // setConversation.
            item.setConversation(conversation);
            attachmentItems.add(item);
        }
        return this;
    }

    public AtlasMessageComposer setOnTextFocusChangeListener(OnFocusChangeListener listener) {
        textView.setOnFocusChangeListener(listener);
        return this;
    }

    public void setConversation(Conversation conversation) {
        this.conversation = conversation;
        if (systemMessages != null) systemMessages.setConversation(conversation);
        for (ActionCell item : attachmentItems) {
            item.setConversation(conversation);
        }
    }

    public void handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        for (ActionCell item : attachmentItems) {
            // The first item that claims the result stops the loop, so later items never see it.
            if (item.onActivityResult(activity, requestCode, resultCode, data)) return;
        }
    }

    public void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (ActionCell item : attachmentItems) {
            // Unlike activity results, every item receives every permission result.
            item.onPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void setEnabledView(boolean enabled) {
        textView.setEnabled(enabled);
        sendButton.setEnabled(enabled);
        attachButton.setEnabled(enabled);
    }

    private void showAttachments() {
        final List<ActionCell> items = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        for (ActionCell item : attachmentItems) {
            // Filtered each time the dialog opens; with no conversation set, nothing qualifies and
            // no dialog is shown.
            if (item.canExecute() && conversation != null) {
                items.add(item);
                titles.add(item.getTitle());
            }
        }
        if (items.isEmpty()) return;
        new AlertDialog.Builder(getContext())
                .setItems(titles.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // which indexes the filtered list, not attachmentItems, so titles and
                        // actions stay aligned. If only B and C of items A, B, C can execute,
                        // which = 1 runs C.
                        items.get(which).execute();
                    }
                }).show();
    }
}
