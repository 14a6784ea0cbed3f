/*
 * Exposes one eagerly created shared instance. Its login check asks EMChat on every call instead
 * of caching the answer.
 */
package cn.callatec.app.activity.job;

import com.easemob.chat.EMChat;

/**
 * 环信聊天的登录状态。
 */
public class DemoHXSDKHelper {
    private static final DemoHXSDKHelper instance = new DemoHXSDKHelper();

    public static DemoHXSDKHelper getInstance() {
        return instance;
    }

    /** 聊天服务器登录成功后为 true，DemoApplication.logout 之后为 false。 */
    public boolean isLogined() {
        return EMChat.getInstance().isLoggedIn();
    }
}
