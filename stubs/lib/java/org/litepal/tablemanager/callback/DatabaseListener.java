// Stand-in for LitePal (org.litepal, not served): told when LitePal's database is created or upgraded.
package org.litepal.tablemanager.callback;

public interface DatabaseListener {

    void onCreate();

    void onUpgrade(int oldVersion, int newVersion);
}
