// Stand-in for IAviaryClientCredentials of the Aviary photo editor SDK (served by no public
// registry): the credentials an application gives the editor.
package com.aviary.android.feather.sdk;

public interface IAviaryClientCredentials {
    String getBillingKey();

    String getClientID();

    String getClientSecret();
}
