/*
 * Signs a UTF-8 message with an RSA private key given as Base64 PKCS#8 text. It uses SHA256withRSA
 * when rsa2 is set and SHA1withRSA otherwise, and returns the signature as Base64.
 */
package com.obreto.conversion.diy.f.f;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class RsaSigner {

    private static String getAlgorithm(boolean rsa2) {
        return rsa2 ? "SHA256WithRSA" : "SHA1WithRSA";
    }

    public static String sign(String message, String privateKeyPEM, boolean rsa2) {
        try {
            byte[] data = Base64Codec.decode(privateKeyPEM);
            PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(data);

            KeyFactory factory = KeyFactory.getInstance("RSA");
            PrivateKey privateK = factory.generatePrivate(keySpec);

            Signature signature = Signature.getInstance(getAlgorithm(rsa2));
            signature.initSign(privateK);
            signature.update(message.getBytes("UTF-8"));

            byte[] signed = signature.sign();
            return Base64Codec.encode(signed);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every exception, such as one from an unparsable key, is caught and printed, and null is
        // returned; AlipayParams.buildSign turns that null into an empty sign value.
        return null;
    }
}
