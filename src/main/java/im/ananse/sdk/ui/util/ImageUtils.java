/*
 * Static helpers that draw round avatars and build the strings a conversation list shows. Avatars
 * are drawn onto new ARGB bitmaps through a Canvas, either by masking a picture with a circle or
 * by writing initials on a grey disc. Time strings pick a format by whether a date falls today,
 * yesterday or earlier. Previews ask each cell presenter in turn whether a message is its kind.
 * getPath turns a picked Uri into a file path, copying the content when the provider gives no
 * path. No method keeps state between calls.
 */
package im.ananse.sdk.ui.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.format.DateUtils;

import im.ananse.sdk.ui.R;
import im.ananse.sdk.ui.api.ChatClient;
import im.ananse.sdk.ui.cells.calls.CallHistoryCell;
import im.ananse.sdk.ui.cells.file.FileCellPresenter;
import im.ananse.sdk.ui.cells.image.ImageCellPresenter;
import im.ananse.sdk.ui.cells.location.LocationCellPresenter;
import im.ananse.sdk.ui.cells.text.TextCellPresenter;
import im.ananse.sdk.ui.cells.video.VideoCellPresenter;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.contacts.UserStore;
import im.ananse.sdk.ui.messages.Conversation;
import im.ananse.sdk.ui.messages.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Image helpers for avatars (a round crop of a picture, or a round avatar drawn from a name), and
 * the texts the lists show: times, durations, conversation titles and message previews.
 */
public class ImageUtils {
    /**
     * Side in pixels of the square bitmap that createNameAvatar draws.
     */
    private static final int AVATAR_SIZE = 128;

    /**
     * Crops the centre square of the bitmap into a circle.
     */
    public static Bitmap formatAvatar(Bitmap bitmap) {
        // The side is the shorter edge, and the drawing offsets below centre the picture on it.
        // For a 200 by 100 bitmap the side is 100 and the picture is drawn at x = -50, so its
        // middle 100 columns remain.
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
        // The circle is drawn first. SRC_IN then keeps the picture's pixels only where the circle
        // already covers, so the corners end up transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, (size - bitmap.getWidth()) / 2f, (size - bitmap.getHeight()) / 2f, paint);
        return output;
    }

    /**
     * A grey circle with the initials of the first two words of the name in white.
     */
    public static Bitmap createNameAvatar(String name) {
        StringBuilder initials = new StringBuilder();
        if (name != null) {
            for (String word : name.trim().split("\\s+")) {
                // Only the first letter of each of the first two non-empty words is kept, so "blue
                // green red" gives "BG". A null or blank name leaves the grey disc with no text.
                if (!word.isEmpty() && initials.length() < 2) {
                    initials.append(Character.toUpperCase(word.charAt(0)));
                }
            }
        }
        Bitmap output = Bitmap.createBitmap(AVATAR_SIZE, AVATAR_SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.GRAY);
        canvas.drawCircle(AVATAR_SIZE / 2f, AVATAR_SIZE / 2f, AVATAR_SIZE / 2f, paint);
        paint.setColor(Color.WHITE);
        // With the side at 128, the text size is 128 / 2.5 = 51.2 px.
        paint.setTextSize(AVATAR_SIZE / 2.5f);
        paint.setTextAlign(Paint.Align.CENTER);
        // ascent is negative and descent positive, so subtracting half their sum moves the
        // baseline down far enough to put the middle of the letters at the centre of the circle.
        float baseline = AVATAR_SIZE / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(initials.toString(), AVATAR_SIZE / 2f, baseline, paint);
        return output;
    }

    /**
     * A call's length as minutes and seconds, e.g. 150000 ms gives "02:30".
     */
    public static String formatDuration(Context context, long millis) {
        // Negative lengths count as zero, and milliseconds are cut to whole seconds. Hours appear
        // once reached, so 3725000 ms gives "1:02:05".
        return DateUtils.formatElapsedTime(Math.max(0, millis) / 1000);
    }

    /**
     * The time for today, "Yesterday" for yesterday, else the date. A null date gives "".
     */
    public static String formatTime(Context context, Date date, DateFormat timeFormat, DateFormat dateFormat) {
        if (date == null) return "";
        long now = System.currentTimeMillis();
        if (DateUtils.isToday(date.getTime())) return timeFormat.format(date);
        // A date that falls today once moved a day later lies on the day before. For example,
        // 23:00 the day before becomes 23:00 today, so it gives "Yesterday". Anything older falls
        // through to dateFormat.
        if (DateUtils.isToday(date.getTime() + DateUtils.DAY_IN_MILLIS) && date.getTime() < now) {
            return context.getString(R.string.atlas_time_yesterday);
        }
        return dateFormat.format(date);
    }

    /**
     * Both this and the four-argument formatDate return exactly what formatTime gives for the same
     * formats.
     */
    public static String formatTimestamp(Context context, Date date, DateFormat timeFormat, DateFormat dateFormat) {
        return formatTime(context, date, timeFormat, dateFormat);
    }

    public static String formatDate(Context context, Date date, DateFormat timeFormat, DateFormat dateFormat) {
        return formatTime(context, date, timeFormat, dateFormat);
    }

    public static String formatTime(Context context, Date date) {
        // Uses the device's time and date formats, which follow the context's locale and its 12-
        // or 24-hour setting.
        return formatTime(context, date, android.text.format.DateFormat.getTimeFormat(context),
                android.text.format.DateFormat.getDateFormat(context));
    }

    /**
     * The date and the time, e.g. for a file transfer.
     */
    public static String formatDate(Context context, Date date) {
        if (date == null) return "";
        // Unlike formatTime, always shows both the date and the time, date first, joined by a
        // space.
        return android.text.format.DateFormat.getDateFormat(context).format(date) + " "
                + android.text.format.DateFormat.getTimeFormat(context).format(date);
    }

    /**
     * The names of the other participants, joined with commas.
     */
    public static String getConversationTitle(ChatClient client, UserStore userStore, Conversation conversation) {
        List<String> names = new ArrayList<>();
        for (String id : conversation.getParticipants()) {
            // The id equal to client.getUserId is left out. A participant with no known user or no
            // name shows as the raw id. For example, with ids "me", "u1" and "u2", only u1 named
            // "Ann", and getUserId returning "me", the result is "Ann, u2".
            if (id.equals(client.getUserId())) continue;
            User user = userStore.getUser(id);
            names.add(user != null && user.getName() != null ? user.getName() : id);
        }
        return android.text.TextUtils.join(", ", names);
    }

    /**
     * The text of a text message, else a word for what was sent.
     */
    public static String getMessagePreview(Context context, Message message) {
        // The checks run in this order and the first match wins, so a message that more than one
        // presenter would accept gets the earlier label. A text message whose first part is not
        // ready yet gives "", as does any other kind.
        if (CallHistoryCell.isCallHistory(message)) return CallHistoryCell.getPreviewText(context, message);
        if (ImageCellPresenter.isImage(message)) return context.getString(R.string.atlas_message_preview_image);
        if (VideoCellPresenter.isVideo(message)) return context.getString(R.string.atlas_message_preview_video);
        if (FileCellPresenter.isOctetStream(message)) return FileCellPresenter.getPreviewText(context, message);
        if (LocationCellPresenter.isLocation(message)) return context.getString(R.string.atlas_message_preview_location);
        if (TextCellPresenter.isText(message) && message.getMessageParts().get(0).isReady()) {
            // The first part's bytes are decoded as UTF-8.
            return new String(message.getMessageParts().get(0).getData(), StandardCharsets.UTF_8);
        }
        return "";
    }

    /**
     * The file path behind a file: or media content: Uri. A content: Uri without one (another
     * app's FileProvider) gives a copy of its content in the app's external cache, under the name
     * that the provider gives. Null when there is none.
     */
    public static String getPath(Context context, Uri uri) {
        // A file: Uri already carries the path, so no query is made.
        if ("file".equals(uri.getScheme())) return uri.getPath();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA, OpenableColumns.DISPLAY_NAME}, null, null, null);
        if (cursor == null) return null;
        try {
            if (!cursor.moveToFirst()) return null;
            int data = cursor.getColumnIndex(MediaStore.MediaColumns.DATA);
            // getColumnIndex gives -1 for a column the provider does not return. When the DATA
            // column exists, its value is returned as it is.
            if (data >= 0) return cursor.getString(data);
            // The copy goes into getExternalCacheDir under the provider's display name and
            // replaces any earlier file of that name. It is read in 8 KiB blocks until read
            // returns -1.
            File copy = new File(context.getExternalCacheDir(), cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            try (InputStream in = context.getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(copy)) {
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
            }
            return copy.getPath();
        } catch (IOException e) {
            return null;
        } finally {
            cursor.close();
        }
    }
}
