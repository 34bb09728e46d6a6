/*
 * Fixed Android API levels for the SDK: minimum and target are both 29.
 */
package im.ananse.sdk;

public final class SdkConstants {
    public final static Integer MIN_SDK_VERSION = 29;
    public final static Integer TARGET_SDK_VERSION = 29;
}
