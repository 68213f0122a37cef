package org.welnovel.messenger;

/**
 * A page a web page asks to open: in an app (target "app", href its package) or as another web
 * page with its title, whether it shows the navigation bar and whether the closing gesture works
 * (1 yes, 0 no).
 */
public class OpenUrlInfo {

    private String target;
    private String href;
    private String title;
    private int showNav = 1;
    private int enableGestureClosure = 1;

    public String getTarget() {
        return target;
    }

    public String getHref() {
        return href;
    }

    public String getTitle() {
        return title;
    }

    public int getShowNav() {
        return showNav;
    }

    public int getEnableGestureClosure() {
        return enableGestureClosure;
    }
}
