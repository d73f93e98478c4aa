package com.pelnelix.ventures.usercenter.event;

/**
 * Posted after the stored member changed (login, logout, profile edit, binding) or after a 501
 * cleared it. Subscribers re-read the stored user.
 */
public class ModifyMemberSuccessEvent {

    /**
     * True when the sender already knows the member's points changed (e.g. after a sign-in): the
     * user center then refreshes its point section without asking for the member info again.
     */
    private boolean getMemberNewMessage = false;

    public ModifyMemberSuccessEvent() {
    }

    public ModifyMemberSuccessEvent(boolean getMemberNewMessage) {
        this.getMemberNewMessage = getMemberNewMessage;
    }

    public boolean isGetMemberNewMessage() {
        return getMemberNewMessage;
    }
}
