/*
 * Keeps one shared, bounded in-memory list of chat messages that several threads can read and
 * change. Adding, deleting and clearing take the write lock, while the two read methods take the
 * read lock and return new lists, so callers can iterate the results without holding any lock.
 * Once 10000 messages are stored, each add drops the oldest message before appending the new one.
 */
package com.gensee.chat;

import com.gensee.chat.msg.AbsChatMessage;
import com.gensee.chat.msg.PrivateMessage;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class ChatMsgQueue {

    private static ChatMsgQueue msgManager = null;

    /**
     * The instance is created inside the class monitor, so two threads making the first call at
     * the same time still get one instance; later calls return that same object.
     */
    public static ChatMsgQueue getIns() {
        synchronized (ChatMsgQueue.class) {
            if (null == msgManager) {
                msgManager = new ChatMsgQueue();
            }
        }
        return msgManager;
    }

    protected ReentrantReadWriteLock mLock = new ReentrantReadWriteLock();

    private List<AbsChatMessage> chatMsgList = new ArrayList<AbsChatMessage>();

    private static final int MAX_COUNT = 10000;


    /**
     * The size check and the append happen under one write lock, so the list never grows past
     * MAX_COUNT. Index 0 is the oldest entry because messages are only ever appended.
     */
    public void addMsg(AbsChatMessage msg) {
        mLock.writeLock().lock();
        try {
            int size = chatMsgList.size();
            if (size >= MAX_COUNT) {
                chatMsgList.remove(0);
            }
            chatMsgList.add(msg);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    public void deleteMsg(AbsChatMessage msg) {
        mLock.writeLock().lock();
        try {
            // Removes only the first element equal to msg by equals; if there is no such element
            // the list is left unchanged.
            chatMsgList.remove(msg);
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * The returned list is a snapshot: later adds or deletes do not appear in it, and changing it
     * does not touch the queue.
     */
    public List<AbsChatMessage> getMsgList() {
        List<AbsChatMessage> returnList = new ArrayList<AbsChatMessage>();
        mLock.readLock().lock();
        try {
            returnList.addAll(chatMsgList);
            return returnList;
        } finally {
            mLock.readLock().unlock();
        }
    }

    public void clearAll() {
        mLock.writeLock().lock();
        try {
            chatMsgList.clear();
        } finally {
            mLock.writeLock().unlock();
        }
    }

    /**
     * Collects, in stored order, the messages sent by userId plus any private messages addressed
     * to userId. A private message sent by the user matches the first branch, so it is added only
     * once.
     */
    public List<AbsChatMessage> getMsgListByUserId(long userId) {
        List<AbsChatMessage> returnList = new ArrayList<AbsChatMessage>();
        mLock.readLock().lock();
        try {
            for (int i = 0; i < chatMsgList.size(); i++) {
                AbsChatMessage message = chatMsgList.get(i);
                if (message.getSendUserId() == userId) {
                    returnList.add(message);
                } else if (message instanceof PrivateMessage) {
                    PrivateMessage privateMessage = (PrivateMessage) message;
                    if (privateMessage.getReceiveUserId() == userId) {
                        returnList.add(message);
                    }
                }
            }
            return returnList;
        } finally {
            mLock.readLock().unlock();
        }
    }

}
