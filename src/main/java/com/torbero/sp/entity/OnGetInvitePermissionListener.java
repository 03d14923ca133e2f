package com.torbero.sp.entity;

public interface OnGetInvitePermissionListener {
    /**
     * Hands over the fetched invite permission as one InvitePermissionItem.
     */
    void getInvitePermissionListener(InvitePermissionItem item);
}
