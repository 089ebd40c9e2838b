// Stand-in for SinaWeibo of Mob's ShareSDK (served by no public registry): the Weibo platform's name.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
