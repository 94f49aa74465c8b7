/*
 * Lazily created singleton, through the holder class, holding the current user id. The id is null
 * until set and volatile, so readers on other threads see the latest value.
 */
package com.dalrolio.chatservice.model;

/**
 * 当前用户信息，由应用设置
 */
public class UserManager {

    private volatile String currentUserId;

    private UserManager() {

    }

    public static UserManager getInstance() {
        return Instance.instance;
    }

    public String getCurrentUserId() {
        return currentUserId;
    }

    public void setCurrentUserId(String currentUserId) {
        this.currentUserId = currentUserId;
    }

    private static class Instance {
        public static final UserManager instance = new UserManager();
    }
}
