// Stands in for Samsung's signing certificate, the device's part in sign-in: IntroActivity opens
// sign-in only in Samsung Internet's custom tabs, and AppAuth knows that browser by the SHA-512 of
// its certificate (Browsers.SBrowser.SIGNATURE_SET), which no package installed in a test can
// carry. This Robolectric shadow of BrowserDescriptor gives the certificate CERTIFICATE, which the
// tests' Samsung Internet carries, that hash; every other certificate keeps its own. Registered in
// src/test/resources/robolectric.properties.
package com.daltenia.app;

import android.content.pm.Signature;

import net.openid.appauth.browser.BrowserDescriptor;
import net.openid.appauth.browser.Browsers;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric puts this shadow in place of BrowserDescriptor's static hashing, so every browser
 * AppAuth inspects during a test has its certificate hashed here.
 */
@Implements(BrowserDescriptor.class)
public class ShadowBrowserDescriptor {
    /** The certificate that the tests' Samsung Internet is signed with. */
    public static final Signature CERTIFICATE = new Signature("5a");

    @Implementation
    protected static String generateSignatureHash(Signature signature) {
        // Signature.equals compares the certificate bytes, so only a browser installed with
        // CERTIFICATE gets the first entry of Samsung Internet's signature set as its hash.
        if (CERTIFICATE.equals(signature)) return Browsers.SBrowser.SIGNATURE_SET.iterator().next();
        // Shadow.directlyOn runs the real BrowserDescriptor code rather than this method again, so
        // any other certificate gets its genuine hash and matches no known browser.
        return Shadow.directlyOn(BrowserDescriptor.class, "generateSignatureHash", ClassParameter.from(Signature.class, signature));
    }
}
