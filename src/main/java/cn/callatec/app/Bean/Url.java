/*
 * Holds the server base address and the relative paths of its HTTP endpoints. A full request URL
 * is the base followed by one path; for example, ChangPwdActivity posts to INSIDE_NET + PWD_RESET.
 * Every path starts with a slash and the base has no trailing slash, so plain string concatenation
 * gives a well-formed URL.
 */
package cn.callatec.app.Bean;

public class Url {
    /**
     * Prefix for every path below. Keep it without a trailing slash, or concatenated URLs will
     * contain a double slash.
     */
    public static final String INSIDE_NET    ="http://api.service.example:9000";
    public static final String SEND_MSM ="/user/sendmsm" ; //发送验证码
    /**
     * ChangPwdActivity requests its reset code through this path rather than SEND_MSM.
     */
    public static final String SEND_MSM_REGED ="/user/sendmsmreged" ; //发送验证码-登陆界面

    public static final String LOGIN ="/user/login" ; //登陆
    public static final String BIND_PHONE="/user/bindphone"; //绑定手机号

    /**
     * A separate path from GET_BYPHONE, even though both look up a user by phone.
     */
    public static final String INFO_BY_PHONE_IN="/user/infobyphone";//内部

    public static final String GET_BYPHONE="/user/get/byPhone";//通过手机值查询用户信息

    /**
     * ChangPwdActivity sends phone, authCode and pwd fields to this path and reads a bizCode from
     * the reply.
     */
    public static final String PWD_RESET="/user/pwdreset"; //忘记密码修改

    public static final String USER_ACCOUNT_SAVE = "/user/account/save";//更新个人资料
    public static final String GET = "/user/get";//查询个人资料
    public static final String IMAGE_UPLOAD = "/image/upload"; //上传头像
    public static final String FRIEND_LIST = "/friend/list";//好友列表
    public static final String SAVE = "/user/save";
    public static final String USER_CHANGE = "/user/changephone";
    /**
     * Unlike the other system paths, this one ends in the platform name.
     */
    public static final String VERSION = "/system/version/android";
    public static final String FEEDBACK = "/system/feedback";
    
    public static final String UPLOAD = "/friend/phone/upload";
    
    public static final String ADDRESS_SAVE = "/address/save"; //保存地址
    public static final String ADDRESS_DEL = "/address/del"; //删除地址
    
    public static final String COMM_TYPE_LIST = "/comm/type/list"; //找人聊天接口
    
    public static final String SHOP_LIST = "/share/shop/list"; //共享店列表接口
    public static final String SHARESHOP_LIST = "/share/shareShop/list"; //开的共享店列表接口
    
    public static final String SHOP_MEMBERLIST = "/share/shop/memberList"; //共享店参与人列表接口
    public static final String SHOP_STATUS = "/share/shop/status"; //查询店关注状态接口
    
    public static final String COMM_LIST = "/share/comm/list"; //共享组列表接口
    public static final String COMM_MEMBERLIST = "/share/comm/memberList"; //共享组参与人列表接口
    public static final String TAG_LIST = "/share/tag/list"; //共享组标签列表接口
    
    public static final String FAVOURITE_SUP_MEMBER = "/favourite/superMember/list"; //大V关注列表接口
    public static final String FAVOURITE_WESHOP = "/favourite/shop/list"; //用户共享店关注列表接口
    
    /**
     * Holds the same string as ATTENT. Changing one constant does not change the other.
     */
    public static final String USER_ATTENT= "/user/attent";//关注接口
    public static final String USER_ATTENT_INFO= "/user/attent/info"; //查询关注状态和人数接口
    
    public static final String REBATE= "/share/superMember/rebate"; //大V返利账户查询接口
    public static final String SUPER_MEMBER_INFO= "/share/superMember/info"; //大V信息查询接口
    public static final String SUPER_MEMBER_LIST= "/share/superMember/list"; //推荐大V接口 
    public static final String SUPERMEMBER_PAY= "/share/superMember/pay"; //收益提现
    public static final String OPEN_STATUS= "/user/superMember/openStatus"; //检测有无开大V权限接口
    
    /**
     * Same value as USER_ATTENT; both constants reach the one endpoint.
     */
    public static final String ATTENT= "/user/attent"; //店内人脉关注接口
    
    public static final String APP_OPEN= "/manage/app/open"; //应用开通状态接口
    public static final String APP_LIST= "/manage/app/list"; //应用列表查询接口
    
    
    public static final String ORG_CREATE= "/manage/org/create"; //公司建立接口
    public static final String ORG_JOIN= "/manage/org/join"; //公司加入接口
    public static final String ORG_INFO= "/manage/org/info"; //公司信息查询接口
    /**
     * A different path from ORG_INFO, although the two comments describe them the same way.
     */
    public static final String ORG_SEARCH= "/manage/org/search"; //公司信息查询接口
    
    /**
     * Differs from SINFO_SEND_COMMENT only in the case of its first letter. Whether both reach the
     * same handler depends on how the server matches paths.
     */
    public static final String DISC_SET = "/Disc/set"; 
    
    public static final String RELATION = "/relation/company/list"; //店内人脉接口
    public static final String MEMBERJOB_LIST = "/manage/memberJob/list"; //员工执业状态调整接口
    
    public static final String SINFO_COMM_LIST="/sinfor/comm/list/get"; //服务首页个人名片信息接口
    public static final String SINFO_KNOW_LIST="/sinfor/know/list/get"; //服务首页TA的专长列表内容接口
    public static final String SINFO_SHOPQUOTE_LIST="/sinfor/shop/sinflist/get"; //服务首页共享店报价接口
    public static final String SINFO_SELLOR_INFO="/sinfor/seller/get"; //服务首页卖身信息接口
    public static final String SINFO_INFOLIST="/sinfor/infolist"; //服务首页卖身列表接口
    /**
     * Lives under /member rather than /sinfor, unlike the neighbouring service paths.
     */
    public static final String SINFO_PERSONAL_INFO="/member/infolist"; //服务个人信息查询接口
    public static final String SINFO_DELETE="/sinfor/del"; //服务删除接口
    public static final String SINFO_ADOPT="/sinfor/adopt/set"; //服务采纳接口
    public static final String SINFO_REC_SET="/sinfor/rec/set"; //服务购买接口
    public static final String SINFO_INFOSET="/sinfor/set"; //申请入住接口
    public static final String SINFO_SEND_COMMENT = "/disc/set";//发送评论
    
    public static final String WX_SMS = "/user/weixin/sms";//微信登录发验证码接口
    public static final String WX_LOGIN = "/user/weixin/login";//微信登录接口
    public static final String WX_BIND = "/user/weixin/binding";//微信绑定接口
    
    public static final String EMAIL_AUTH="/user/email/auth";  //即时接口
    public static final String SAVE_EMAIL="/user/email/save";  //即时接口
    
    /**
     * The constant name is spelled WITHDRAWL, and callers must use it as written.
     */
    public static final String WITHDRAWL= "/user/withdrawal"; //提现接口
    public static final String WITHDRAWL_LIST= "/user/withdrawal/list"; //提现列表查询接口
}
