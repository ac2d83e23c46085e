/*
 * Adds request-signing fields to a parameter map through a lazily created singleton: a millisecond
 * timestamp, a random numeric nonce, and an MD5 value over the URL, nonce and timestamp.
 */
package com.renrenia.rain.util;

import java.util.HashMap;
import java.util.Random;

public class EncryptionMap {

    static EncryptionMap encryption;

    public static synchronized EncryptionMap getInstance() {
        if (encryption == null) {
            encryption = new EncryptionMap();
        }
        return encryption;
    }

    /**
     * Changes and returns the caller's own map; the four keys overwrite any values already stored
     * under those names.
     */
    public HashMap<String, String> encryptMaps(HashMap<String, String> map, String url) {

        String appid = System.currentTimeMillis() + "";
        String nonce_str = createCode();
        // The hashed string contains nonce_str twice, once on each side of appid.
        String sign = MD5Tools.encodeByMD5(url + nonce_str + appid + nonce_str); // request signature

        map.put("url", url);
        map.put("appid", appid);
        map.put("nonce_str", nonce_str);
        map.put("sign", sign);

        return map;
    }

    private String createCode() {
        String code = "";

        Random rd = new Random();
        // nextInt(32) + 1 gives a length of 1 to 32 random digits.
        int j = rd.nextInt(32) + 1;
        for (int i = 0; i < j; i++) {
            code = code + rd.nextInt(10);
        }
        return code;
    }

}
