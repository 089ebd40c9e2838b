// Stand-in for OnekeyShare of Mob's ShareSDK (served by no public registry): collects what to
// share and, on show, passes it to the chosen platform through the customize callback, then logs
// what would be shared under the tag "ShareSDK" ("share to <platform>: {field=value, ...}"). It
// shows no editor and sends nothing.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {

    private final HashMap<String, Object> mParams = new LinkedHashMap<String, Object>();
    private String mPlatform;
    private ShareContentCustomizeCallback mCallback;

    public void setTitle(String title) {
        mParams.put("title", title);
    }

    public void setText(String text) {
        mParams.put("text", text);
    }

    public void setUrl(String url) {
        mParams.put("url", url);
    }

    public void setTitleUrl(String titleUrl) {
        mParams.put("titleUrl", titleUrl);
    }

    public void setComment(String comment) {
        mParams.put("comment", comment);
    }

    public void setSite(String site) {
        mParams.put("site", site);
    }

    public void setSiteUrl(String siteUrl) {
        mParams.put("siteUrl", siteUrl);
    }

    public void setImageUrl(String imageUrl) {
        mParams.put("imageUrl", imageUrl);
    }

    public void setAddress(String address) {
        mParams.put("address", address);
    }

    public void setLatitude(float latitude) {
        mParams.put("latitude", latitude);
    }

    public void setLongitude(float longitude) {
        mParams.put("longitude", longitude);
    }

    public void setPlatform(String platform) {
        mPlatform = platform;
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCallback = callback;
    }

    /** No editor is shown, so whether it would be is not kept. */
    public void setSilent(boolean silent) {
    }

    /** No editor is shown, so its mode is not kept. */
    public void setDialogMode() {
    }

    /** No sign-in happens here, so this changes nothing. */
    public void setShareFromQQAuthSupport(boolean support) {
    }

    /** No sign-in happens here, so this changes nothing. */
    public void disableSSOWhenAuthorize() {
    }

    public void show(Context context) {
        // With no platform set, the name is null and the log reads "share to null"; OnekeyShare
        // instead shows its panel of platforms to choose from.
        Platform platform = ShareSDK.getPlatform(context, mPlatform);
        Platform.ShareParams params = new Platform.ShareParams(new LinkedHashMap<String, Object>(mParams));
        if (mCallback != null) {
            mCallback.onShare(platform, params);
        }
        Log.i("ShareSDK", "share to " + platform.getName() + ": " + params);
    }
}
