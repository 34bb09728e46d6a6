/*
 * Encrypts or decrypts a file with a password through JNCryptor AES-256 streams, one intent at a
 * time on the IntentService worker thread. onHandleIntent reads the action and extras, calls
 * encryptFile or decryptFile, and sends the returned path in a Bundle to the RESULT_RECEIVER
 * extra, if one was given. Both methods write a new file named with System.nanoTime(), so repeated
 * runs don't overwrite each other. Both return null on any exception.
 */
package im.ananse.sdk.storage;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.util.Log;
import android.webkit.MimeTypeMap;

import com.google.firebase.crash.FirebaseCrash;

import im.ananse.sdk.common.FileUtility;

import org.cryptonode.jncryptor.AES256JNCryptorInputStream;
import org.cryptonode.jncryptor.AES256JNCryptorOutputStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class FileEncryptionIntentService  extends IntentService {

    /**
     * Values of the request being handled, rewritten by every onHandleIntent call; intents are
     * handled one after another, so two requests never hold these at once.
     */
    String filePath;
    String fileName;
    String password;
    String resultPath;
    Boolean isExternal;
    ResultReceiver resultReceiver;
    Bundle resultBundle;

    public FileEncryptionIntentService() {
        super("FileEncryptionIntentService");
    }

    /**
     * Compares canonical paths, so '..' segments and symbolic links are resolved before the prefix
     * test. The separator is appended so that a sibling such as /data/files2/x doesn't pass as
     * inside /data/files.
     */
    private static boolean isInsideDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }

    public String encryptFile(String path, String password) {
        String result = null;
        try {
            File inputFile = new File(path);

            FileInputStream fis = new FileInputStream(inputFile);

            // The name is the nanoTime plus the input's extension: 'photo.jpg' gives
            // '<privateDir>/<nanoTime>.jpg'. With no extension found, the name has none.
            result = FileUtility.getPrivateFilesDir(getApplicationContext()) + "/" + System.nanoTime();

            String ext = MimeTypeMap.getFileExtensionFromUrl(path);
            if (ext != null && !"".equals(ext)) {
                result = result + "." + ext;
            }

            File outFile = new File(result);
            if (!outFile.exists()) {
                outFile.createNewFile();
            }

            OutputStream fout = new FileOutputStream(outFile);

            AES256JNCryptorOutputStream out = new AES256JNCryptorOutputStream(fout, password.toCharArray());

            byte[] buffer = new byte[4096];
            int count = -1;

            while ((count = fis.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
            out.flush();
            fout.flush();

            // Closing out ends the encrypted stream and writes its last bytes through fout, so it
            // has to happen while fout is still open.
            out.close();

            fis.close();

            fout.close();

            Log.i("FileEncryption", "encryptFile - input=" + path + " - output=" + result);
        } catch (Exception ex) {
            Log.e("FileEncryption", ex.getMessage(), ex);

            FirebaseCrash.report(ex);
            // As in decryptFile, a failure after the path is built gives callers null.
            result = null;
        }

        return result;
    }

    /**
     * Writes the plaintext to the external docs dir when isExternal is true, else to the private
     * files dir, and returns the new path, or null on failure.
     */
    public String decryptFile(String path, String name, String password, Boolean isExternal) {
        String result = null;

        try {
            File inputFile = new File(path);

            FileInputStream fis = new FileInputStream(inputFile);

            byte[] buffer = new byte[4096];
            int count = -1;

            // Worked naming: 'report.pdf' becomes 'report.<nanoTime>.pdf', 'notes' becomes
            // 'notes.<nanoTime>', and null becomes just the nanoTime. Only the last dot splits, so
            // 'a.tar.gz' gives 'a.tar.<nanoTime>.gz'.
            if (name == null) {
                name = "" + System.nanoTime();
            } else {
                int index = name.lastIndexOf('.');
                if(index != -1) {
                    String baseName = name.substring(0, index);
                    String extension = name.substring(index+1);
                    name = baseName + "." + System.nanoTime() + "." + extension;
                } else {
                    name = name + "." + System.nanoTime();
                }
            }

            String dir;
            if (isExternal) {
                dir = FileUtility.getExternalDocsDir(getApplicationContext());
            } else {
                dir = FileUtility.getPrivateFilesDir(getApplicationContext());
            }
            result = dir + "/" + name;

            File outFile = new File(result);
            // name comes from the intent, so a name whose path leaves dir is rejected before any
            // file is created. fis is closed first because the throw jumps past the closes below.
            if (!isInsideDirectory(new File(dir), outFile)) {
                fis.close();
                throw new IOException("Invalid file name: " + name);
            }
            if (!outFile.exists()) {
                outFile.createNewFile();
            }

            OutputStream fout = new FileOutputStream(outFile);

            AES256JNCryptorInputStream in = new AES256JNCryptorInputStream(fis, password.toCharArray());

            while ((count = in.read(buffer)) != -1) {
                fout.write(buffer, 0, count);
            }

            fis.close();
            in.close();
            fout.close();

            Log.i("FileEncryption", "encryptFile - input=" + path + " - output=" + result);
        } catch (Exception ex) {
            Log.e("FileEncryption", ex.getMessage(), ex);

            FirebaseCrash.report(ex);
            result = null;
        }

        return result;
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        String action = intent.getAction();
        switch (action) {
            case "ENCRYPT_FILE":

                filePath = intent.getStringExtra("FILE_PATH");
                password = intent.getStringExtra("FILE_PASSWORD");

                resultPath = encryptFile(filePath, password);

                resultBundle = new Bundle();
                resultBundle.putString("FILE_PATH", resultPath);

                // The receiver gets RESULT_OK for success and failure alike; a null FILE_PATH is
                // what marks a failure.
                resultReceiver = intent.getParcelableExtra("RESULT_RECEIVER");
                if (resultReceiver != null) {
                    resultReceiver.send(Activity.RESULT_OK, resultBundle);
                }
                break;
            case "DECRYPT_FILE":
                filePath = intent.getStringExtra("FILE_PATH");
                fileName = intent.getStringExtra("FILE_NAME");
                password = intent.getStringExtra("FILE_PASSWORD");
                // A missing IS_EXTERNAL extra means the private files dir.
                isExternal = intent.getBooleanExtra("IS_EXTERNAL", false);

                resultPath = decryptFile(filePath, fileName, password, isExternal);

                resultBundle = new Bundle();
                resultBundle.putString("FILE_PATH", resultPath);

                resultReceiver = intent.getParcelableExtra("RESULT_RECEIVER");
                if (resultReceiver != null) {
                    resultReceiver.send(Activity.RESULT_OK, resultBundle);
                }
                break;
        }
    }
}
