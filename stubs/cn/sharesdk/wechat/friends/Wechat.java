// Stand-in for Wechat of Mob's ShareSDK (served by no public registry): the WeChat platform's name.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
