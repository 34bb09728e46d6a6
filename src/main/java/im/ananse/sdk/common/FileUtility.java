/*
 * Gathers static helpers for hex encoding, Jackson JSON conversion of messages, locating or
 * clearing app file directories, and loading user avatars. The JSON helpers create a new
 * ObjectMapper on every call and swallow failures, returning null or an empty string instead of
 * throwing. loadAvatar caches downloaded images under the app's private avatars directory and
 * falls back to a name-based avatar. If any exception occurs, it logs it and returns null.
 */
package im.ananse.sdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import im.ananse.realmpersistence.model.AnanseMessage;
import im.ananse.sdk.ui.contacts.User;
import im.ananse.sdk.ui.messages.HistoryItem;
import im.ananse.sdk.ui.messages.Message;
import im.ananse.sdk.ui.util.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

public class FileUtility {

    /**
     * The digits are uppercase, so toHex produces uppercase output, unlike SdkHelpers.sha256Hex,
     * which emits lowercase.
     */
    protected final static char[] hexDigits = "0123456789ABCDEF".toCharArray();

    /**
     * Writes two chars per byte, high nibble first. For example, byte 0xA5 (-91) masks to 165;
     * 165>>>4 = 10 gives 'A' and 165&0x0F = 5 gives '5'. An empty array yields an empty string,
     * and a null array throws NullPointerException.
     */
    public static String toHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            // Masking with 0xFF removes sign extension, so negative bytes become 0..255 and the
            // shifts index the table correctly.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2 + 0] = hexDigits[v >>> 4];
            hexChars[j * 2 + 1] = hexDigits[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Parses the JSON into an AnanseMessage and returns it as a Message. On any parse error it
     * prints the stack trace and returns null, so callers must check for null.
     */
    public static Message readMessageJson(String jsonString) {
        ObjectMapper Obj = new ObjectMapper();
        Message m = null;

        Obj.disable(SerializationFeature.FAIL_ON_EMPTY_BEANS);
        Obj.enable(SerializationFeature.WRITE_EMPTY_JSON_ARRAYS);
        Obj.enable(SerializationFeature.WRITE_NULL_MAP_VALUES);

        try {
            m = Obj.readValue(jsonString, AnanseMessage.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return m;
    }

    /**
     * Returns <filesDir>/files and creates only that last level with mkdir. The path is returned
     * even if creation failed.
     */
    public static String getPrivateFilesDir(Context context) {
        String path = context.getFilesDir().toString() + "/files";
        File file_dir = new File(path);

        if(!file_dir.exists()){
            file_dir.mkdir();
        }

        return path;
    }

    /**
     * Deletes each direct child of <filesDir>/files and then the directory itself. File.delete
     * removes a directory only when it is empty, so nested content leaves those directories in
     * place.
     */
    public static void clearFilesDir(Context context) {
        String path = context.getFilesDir().toString() + "/files";
        File file_dir = new File(path);
        File[] files = file_dir.listFiles();
        // listFiles returns null when the directory does not exist, and this check skips the loop
        // in that case.
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }

        file_dir.delete();
    }

    /**
     * mkdirs also creates any missing parents under the public Documents directory. Writing there
     * depends on external storage being mounted and on the app holding storage permission.
     */
    public static String getExternalDocsDir(Context context) {
        String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/ananse/files";
        File file_dir = new File(path);

        if(!file_dir.exists()){
            file_dir.mkdirs();
        }

        return path;
    }

    /**
     * Returns "" rather than null on failure. With FAIL_ON_EMPTY_BEANS turned off, a bean with no
     * serializable properties becomes "{}" instead of raising an exception.
     */
    public static String toJson(HistoryItem m) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        String json = "";

        try {
            json = objectMapper.writeValueAsString(m);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Works like toJson but takes a Message; SdkHelpers.sendMessage uses its output as the MESSAGE
     * extra.
     */
    public static String messageToJson(Message m) {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.configure(SerializationFeature.FAIL_ON_EMPTY_BEANS, false);
        String json = "";

        try {
            json = objectMapper.writeValueAsString(m);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Looks for <filesDir>/avatars/<userId>.jpg first. If that file is absent and the user has an
     * avatar URL, it downloads the image into the file and reads it back. A decoded image goes
     * through ImageUtils.formatAvatar; no file, no URL or undecodable bytes all fall through to a
     * name avatar.
     */
    public static Bitmap loadAvatar(Context context, User user) {
        Bitmap bitmap = null;

        try {
            String path = context.getFilesDir().toString() + "/avatars";
            File file_dir = new File(path);

            if(!file_dir.exists()){
                file_dir.mkdir();
            }

            InputStream is = null;
            // The cache is keyed by user id alone, so a changed avatar URL keeps serving the old
            // cached file until that file is deleted.
            File file = new File(path + "/" + user.getId() + ".jpg");

            if (file.exists()) {
                is = new FileInputStream(file);
            }

            if (is == null && user.getAvatarUrl() != null){
                // The download runs on the calling thread. On Android's main thread this throws
                // NetworkOnMainThreadException, which the catch below turns into a null result.
                URL url = new URL(user.getAvatarUrl());
                is = (InputStream) url.getContent();

                FileOutputStream out = new FileOutputStream(file);
                try {
                    int b;

                    // Copies one byte per read call, with no buffer.
                    while ((b=is.read())!=-1) {
                        out.write(b);
                    }
                } finally {
                    out.close();
                    // the download stream is used up, so decode from the cached file
                    is.close();
                }
                is = new FileInputStream(file);
            }

            if (is != null) {
                bitmap = BitmapFactory.decodeStream(is);
                is.close();

                // When decodeStream cannot parse the file it returns null here, and the method
                // falls through to the name avatar while the cached file stays in place.
                if (bitmap != null) {
                    bitmap = ImageUtils.formatAvatar(bitmap);
                    return bitmap;
                }
            }

            // no usable image: build an avatar from the name
            bitmap = ImageUtils.createNameAvatar(user.getName());
        } catch (Exception ex) {
            // Any failure, such as a network error or a bad URL, is logged and yields null.
            Log.e("Utility", ex.getMessage(), ex);
            bitmap = null;
        }

        return bitmap;
    }

}
