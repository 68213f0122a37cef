package org.welnovel.ui.moment.view;

import org.welnovel.ui.moment.componets.spannable.LinkMovementHandler;

/** The one link movement of the moments' texts: a pressed link shows grey. */
public class MomentLinkMovement extends LinkMovementHandler {

    private static final MomentLinkMovement INSTANCE = new MomentLinkMovement();

    private MomentLinkMovement() {
        super(0xffd6d6d6);
    }

    public static MomentLinkMovement getInstance() {
        return INSTANCE;
    }
}
