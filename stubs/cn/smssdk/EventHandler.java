// Stand-in for EventHandler of Mob's SMS SDK (served by no public registry): receives the
// results of SMSSDK's requests.
package cn.smssdk;

public class EventHandler {

    public void afterEvent(int event, int result, Object data) {
    }
}
