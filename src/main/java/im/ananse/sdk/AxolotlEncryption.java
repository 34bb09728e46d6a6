/*
 * Declares the encryption contract: a message is encrypted for the devices of several users at
 * once and decrypted from the device of one sender.
 */
package im.ananse.sdk;

import java.util.Map;

public interface AxolotlEncryption {
    String encryptMessage(String message, Map<String, long[]> deviceIdsByUser, Boolean sessionStateExist);
    String decryptMessage(String message, String userId, long deviceId);
}
