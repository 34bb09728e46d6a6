/*
 * Offers the system share sheet direct-share targets built from the signed-in user's recent chat
 * participants, and each target opens the in-app sharing activity. It takes at most the first five
 * participants. Each target gets the participant's name, an avatar icon when one loads, a score
 * that rises with message count, and an extras bundle carrying the participant id under "USER_ID".
 */
package com.daltenia.app;

import android.annotation.TargetApi;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Icon;
import android.os.Bundle;
import android.service.chooser.ChooserTarget;
import android.service.chooser.ChooserTargetService;
import android.util.Log;

import com.daltenia.app.activity.IncomingSharingActivity;

import im.ananse.sdk.common.FileUtility;
import im.ananse.sdk.common.SdkHelpers;
import im.ananse.sdk.service.ChatController;
import im.ananse.sdk.ui.contacts.User;

import java.util.ArrayList;
import java.util.List;

@TargetApi(23)
public class AnanseChooserTargetService extends ChooserTargetService {

    @Override
    public List<ChooserTarget> onGetChooserTargets(ComponentName comp, IntentFilter filter) {
        List<User> participants = ChatController.getInstance(getApplicationContext()).getRecentParticipants(SdkHelpers.getUserId(getApplicationContext()));

        // Every target opens the same activity, so only the extras bundle tells recipients apart.
        ComponentName componentName = new ComponentName(getPackageName(), IncomingSharingActivity.class.getCanonicalName());
        List<ChooserTarget> result = new ArrayList<>();
        // The loop stops at five or at the list size, whichever comes first, so an empty
        // participant list gives an empty result.
        for (int i=0; i < 5 && i < participants.size(); i++) {
            User participant = participants.get(i);
            String title = participant.getName();
            Icon icon = null;
            // An avatar failure is logged and leaves the icon null, and the target is still added
            // without an image.
            try {
                Bitmap bitmap = FileUtility.loadAvatar(getApplicationContext(), participant);
                if (bitmap != null)
                    icon = Icon.createWithBitmap(bitmap);
            } catch (Exception e) {
                Log.i("ChooserTargetService", e.getMessage(), e);
            }
            // The score is 1 - 1/count, so 1 message gives 0, 4 give 0.75 and 10 give 0.9, and it
            // approaches but never reaches 1; a count of zero or below keeps 0.
            float score = 0f;
            if (participant.getMessageCount() > 0)
                score = 1 - 1f/participant.getMessageCount();
            Bundle bundle = new Bundle();
            bundle.putString("USER_ID", participant.getId());
            ChooserTarget target = new ChooserTarget(title, icon, score, componentName, bundle);
            result.add(target);
        }
        return result;
    }
}
