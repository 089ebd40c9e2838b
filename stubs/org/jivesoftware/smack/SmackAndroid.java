// Stand-in for SmackAndroid of aSmack (smack-core is served, this class is not): readies
// smack-core on Android by loading its configuration and start-up classes, and gives it a DNS
// resolver, since Android has no SRV lookup; connections then use the service's host on the
// default XMPP port.
package org.jivesoftware.smack;

import android.content.Context;

import org.jivesoftware.smack.util.DNSUtil;
import org.jivesoftware.smack.util.dns.DNSResolver;
import org.jivesoftware.smack.util.dns.SRVRecord;

import java.util.Collections;
import java.util.List;

public class SmackAndroid {

    private static SmackAndroid sInstance;

    private SmackAndroid() {
        SmackConfiguration.getVersion();
        if (DNSUtil.getDNSResolver() == null) {
            DNSUtil.setDNSResolver(new DNSResolver() {
                @Override
                public List<SRVRecord> lookupSRVRecords(String name) {
                    // This stub always finds no SRV records and ignores the context, unlike
                    // aSmack, which installs a dnsjava resolver that queries DNS.
                    return Collections.emptyList();
                }
            });
        }
    }

    public static synchronized SmackAndroid init(Context context) {
        if (sInstance == null) {
            sInstance = new SmackAndroid();
        }
        return sInstance;
    }
}
