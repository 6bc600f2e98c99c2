/*
 * Verifies a purchase in two steps: it decodes the base64 X.509 public key into an RSA key, then
 * checks the base64 SHA1withRSA signature over the UTF-8 bytes of the purchase data. Every failure
 * gives false, whether an argument is empty, the key is malformed, the signature is malformed or
 * the signature does not match. Each failure is logged under the tag "MT", so callers only need
 * the boolean.
 */
package com.braroria.mahjongtravel;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Checks that purchase data came from the store: the store signs it with the app's private key,
 * and the app holds the matching public key.
 */
public class Security
{
    private static final String TAG = "MT";

    /**
     * @param base64PublicKey the app's public key, a base64 X.509 key
     * @param signedData the purchase data, as the store signed it
     * @param signature the store's base64 SHA1withRSA signature of signedData
     * @return true when the signature is that key's signature of signedData
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature)
    {
        // TextUtils.isEmpty treats null and "" alike, so a missing value is refused before any
        // decoding starts.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature))
        {
            Log.e(TAG, "Security::verifyPurchase() -> missing key, data or signature");
            return false;
        }
        // A malformed key or signature surfaces as an exception. Base64.decode throws
        // IllegalArgumentException on bad base64, and the key factory or the verifier throws
        // GeneralSecurityException. Both are caught below and end in false, never in a throw to
        // the caller.
        try
        {
            PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                    new X509EncodedKeySpec(Base64.decode(base64PublicKey, Base64.DEFAULT)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes(StandardCharsets.UTF_8));
            if (sig.verify(Base64.decode(signature, Base64.DEFAULT)))
                return true;
            Log.e(TAG, "Security::verifyPurchase() -> signature verification failed");
        }
        catch (GeneralSecurityException | IllegalArgumentException e)
        {
            Log.e(TAG, "Security::verifyPurchase() -> key or signature is invalid: " + e);
        }
        return false;
    }
}
