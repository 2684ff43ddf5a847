// Stand-in for the Apptentive client SDK, whose version with this API can't be had here.
package com.apptentive.android.sdk.module.messagecenter;

public interface UnreadMessagesListener {
    void onUnreadMessageCountChanged(int unreadMessages);
}
