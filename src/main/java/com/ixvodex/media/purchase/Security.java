/*
 * Checks a store purchase's signature against the app's public key. Empty inputs and signatures
 * that don't verify return false, while a key that can't be decoded throws. A caller can therefore
 * tell bad setup apart from a bad purchase.
 */
package com.ixvodex.media.purchase;

import android.text.TextUtils;
import android.util.Base64;

import com.huyanh.base.util.Log;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

public class Security {
    /**
     * Whether signature (base64) is the store's SHA1withRSA signature of signedData, checked with
     * the store's base64 X.509 RSA public key. A key that can't be read throws IOException.
     */
    public static boolean verifyPurchase(String base64PublicKey, String signedData, String signature) throws IOException {
        // An empty key, data or signature is a failed check, not an error.
        if (TextUtils.isEmpty(base64PublicKey) || TextUtils.isEmpty(signedData) || TextUtils.isEmpty(signature)) {
            Log.e("verifyPurchase: missing key, data or signature");
            return false;
        }
        PublicKey publicKey;
        try {
            // Bad base64 raises IllegalArgumentException and an unusable key raises
            // GeneralSecurityException; both are turned into IOException.
            byte[] key = Base64.decode(base64PublicKey, Base64.DEFAULT);
            publicKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            throw new IOException("Invalid public key: " + e);
        }
        try {
            Signature verifier = Signature.getInstance("SHA1withRSA");
            verifier.initVerify(publicKey);
            // signedData is verified as its UTF-8 bytes, so it must be passed exactly as it was
            // received.
            verifier.update(signedData.getBytes(StandardCharsets.UTF_8));
            // A signature that isn't valid base64 throws IllegalArgumentException and ends as
            // false below.
            return verifier.verify(Base64.decode(signature, Base64.DEFAULT));
        } catch (IllegalArgumentException | GeneralSecurityException e) {
            Log.e("verifyPurchase: signature not verified: " + e);
            return false;
        }
    }
}
