/*
 * Checks the in-memory message caches behind GangChatManager and GangFriendsManager: single
 * messages are appended, lists are inserted at a given index, and the clear calls empty them.
 * Because clearAllCache empties the lists seen through a freshly made GangChatManager, the first
 * test calls it before adding anything, so messages left by another test cannot skew the
 * comparisons.
 */
package com.qm.gangsdk.core.inner.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.qm.gangsdk.core.outer.common.entity.XLGangFriendChatMessageBean;
import com.qm.gangsdk.core.outer.common.entity.XLMessageBody;
import com.qm.gangsdk.core.outer.manager.GangChatManager;
import com.qm.gangsdk.core.outer.manager.GangFriendsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatFriendCacheTest {

    /** History pages go in front (position 0), live messages at the end; clearAllCache empties all three chats. */
    @Test
    public void chatCachesInsertAtPositionAndClearOnClearAllCache() {
        GangChatManager chat = new GangChatManager();
        InnerGangCoreManager.getInstance().clearAllCache();
        XLMessageBody live = new XLMessageBody(), old1 = new XLMessageBody(), old2 = new XLMessageBody();
        chat.addMessagesGangToCache(live);
        // Inserting the page at index 0 puts old1 and old2 ahead of the earlier live message,
        // giving [old1, old2, live].
        chat.addAllMessagesGangToCache(0, Arrays.asList(old1, old2));
        List gang = chat.getMessagesGangCache();
        assertEquals(Arrays.asList(old1, old2, live), gang);

        chat.addMessagesRecruitToCache(new XLMessageBody());
        // The recruit list holds one message, so index 1 appends the second. The single-chat
        // message goes to its own list and is not counted, giving 2.
        chat.addAllMessagesRecruitToCache(1, Arrays.asList(new XLMessageBody()));
        chat.addMessagesChatSingleToCache(new XLMessageBody());
        assertEquals(2, chat.getMessagesRecruitCache().size());

        chat.clearMessagesRecruitCache();
        assertTrue(chat.getMessagesRecruitCache().isEmpty());
        // Clearing the recruit list leaves the three gang messages alone.
        assertEquals(3, gang.size());

        // A recruit message is added again so that clearAllCache has something to empty in recruit
        // as well as in gang and single chat.
        chat.addMessagesRecruitToCache(new XLMessageBody());
        InnerGangCoreManager.getInstance().clearAllCache();
        assertTrue(chat.getMessagesGangCache().isEmpty());
        assertTrue(chat.getMessagesRecruitCache().isEmpty());
        assertTrue(chat.getMessagesChatSingleCache().isEmpty());
    }

    @Test
    public void friendChatCacheInsertsAtPositionAndClears() {
        GangFriendsManager friends = new GangFriendsManager();
        // Clearing first keeps friend messages from another test out of the list comparison.
        friends.clearFriendChatMessgaesCache();
        XLGangFriendChatMessageBean a = new XLGangFriendChatMessageBean(), b = new XLGangFriendChatMessageBean(),
                c = new XLGangFriendChatMessageBean();
        friends.addFriendChatMessagesToCache(a);
        friends.addFriendChatMessagesToCache(c);
        // Index 1 places b between a and c, yielding [a, b, c].
        friends.addAllFriendChatMessagesToCache(1, Arrays.asList(b));
        assertEquals(Arrays.asList(a, b, c), friends.getFriendChatMessagesCache());
        friends.clearFriendChatMessgaesCache();
        assertTrue(friends.getFriendChatMessagesCache().isEmpty());
    }
}
