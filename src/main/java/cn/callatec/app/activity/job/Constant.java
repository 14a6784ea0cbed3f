/*
 * Shared string keys: list item names for new friends and for groups, an account-removed flag, and
 * message attributes marking voice and video calls.
 */
package cn.callatec.app.activity.job;

public class Constant {
    // 新的朋友
    public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
    // 群聊
    public static final String GROUP_USERNAME = "item_groups";
    
    //账号在别处登录
    public static final String ACCOUNT_REMOVED = "account_removed";
    
    //语音、视频通话 消息属性
    public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
    public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";

}
