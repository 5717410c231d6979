// Stand-in for WeChat's web sign-in API (sns/oauth2/access_token, then sns/userinfo), which this
// machine cannot reach: WeChat is a sign-in service and is not rebuilt. It answers a profile made
// from the auth code alone, so the same code always gives the same WeChat user.
package com.galdetia.dracarys_android.wxutils;

import java.util.HashMap;
import java.util.Map;

public final class WxWebApi {
    private WxWebApi() {}

    /** The userinfo answer for an auth code, or null (WeChat's error) for a missing code. */
    public static Map<String, Object> userInfo(String appId, String code) {
        if (appId == null || code == null || code.isEmpty()) {
            return null;
        }
        String id = Integer.toHexString((appId + ":" + code).hashCode());
        Map<String, Object> info = new HashMap<>();
        info.put("openid", "o" + id);
        info.put("unionid", "u" + id);
        info.put("nickname", "wx_" + id);
        info.put("sex", 0);
        info.put("province", "");
        info.put("city", "");
        info.put("country", "");
        info.put("headimgurl", "");
        return info;
    }
}
