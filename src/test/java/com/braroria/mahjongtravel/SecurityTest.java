/*
 * Tests Security.verifyPurchase with a freshly generated RSA key pair. Data signed by the private
 * key verifies under the public key, and any change to the data, the signature or the key gives
 * false instead of an exception. An empty argument also gives false.
 */
package com.braroria.mahjongtravel;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** With a key pair of the test's own, never given to Main. */
@RunWith(RobolectricTestRunner.class)
public class SecurityTest {
    /**
     * Signs as verifyPurchase expects: SHA1withRSA over the UTF-8 bytes, encoded as base64 without
     * line breaks, which Base64.DEFAULT decodes as well.
     */
    private static String sign(PrivateKey key, String data) throws Exception {
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initSign(key);
        signature.update(data.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
    }

    @Test
    public void onlyTheKeysSignatureOfTheDataVerifies() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        KeyPair pair = generator.generateKeyPair();
        String key = Base64.encodeToString(pair.getPublic().getEncoded(), Base64.NO_WRAP);
        String data = "{\"productId\":\"boardpack\"}";
        String signature = sign(pair.getPrivate(), data);

        assertTrue(Security.verifyPurchase(key, data, signature));
        // One added space changes the signed bytes, so the signature no longer matches.
        assertFalse(Security.verifyPurchase(key, data + " ", signature));
        assertFalse(Security.verifyPurchase(key, data, sign(pair.getPrivate(), "other data")));
        // The exclamation mark is not a base64 character, so verifyPurchase fails at decoding or
        // at verifying and returns false either way.
        assertFalse(Security.verifyPurchase(key, data, "not base64!"));
        // Well-formed base64 that is not an X.509 RSA key makes generatePublic throw, which is
        // caught as well.
        assertFalse(Security.verifyPurchase("bm90IGEga2V5", data, signature));
        // Each empty argument is refused by the TextUtils check before any decoding.
        assertFalse(Security.verifyPurchase("", data, signature));
        assertFalse(Security.verifyPurchase(key, "", signature));
        assertFalse(Security.verifyPurchase(key, data, ""));
    }
}
