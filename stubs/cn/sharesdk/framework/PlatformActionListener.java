// Stand-in for PlatformActionListener of Mob's ShareSDK (served by no public registry): the
// outcome of a platform action such as authorize.
package cn.sharesdk.framework;

import java.util.HashMap;

public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable t);

    void onCancel(Platform platform, int action);
}
