// Stand-in for QQ of Mob's ShareSDK (served by no public registry): the QQ platform's name.
package cn.sharesdk.tencent.qq;

public class QQ {
    public static final String NAME = "QQ";
}
