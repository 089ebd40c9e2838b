/*
 * Builds every service endpoint by appending a fixed service name to remoteUrl, which is IP
 * followed by one fixed path segment. These initializers run once, in declaration order, when the
 * class is first initialized. The "htyx.server" system property must therefore be set before then,
 * and assigning IP or remoteUrl later leaves every endpoint string already built unchanged. All
 * fields are public static and non-final, so a single endpoint can also be overwritten on its own
 * without touching the others.
 */
package com.ixberix.solralin.common;

/** 请求数据的路径这里定义*/
public class CommonRequestUrl
{
	/**
	 * System.getProperty returns the default only when the property is absent, and the value is
	 * used as given with no slash added. A property of "h" therefore yields a remoteUrl of
	 * "hHtyxService/", so any value set must end with "/".
	 */
	public static String IP = System.getProperty("htyx.server", "http://m.newsapp.example/");

	/**
	 * Must stay declared after IP, because naming IP in an initializer above its declaration is an
	 * illegal forward reference. Its trailing "/" lets each endpoint be a plain concatenation:
	 * GetNewsService becomes remoteUrl followed by "GetNewsService". Changing the segment here
	 * moves every service at once.
	 */
	public static String remoteUrl = IP + "HtyxService/";

	public static String aboutUrl = "";

	/**
	 * This and APP_DOWN_URL are fixed absolute strings, not built from IP, so setting the server
	 * property does not move them.
	 */
	public static String sharedLogoUrl = "http://m.newsapp.example/logo.png";

	public static String APP_DOWN_URL = "http://m.newsapp.example/htyx_download.html";

	/**
	 * <font color='red'><b>启动页数据</b></font>
	 */
	public static String GetWelcomeService = remoteUrl + "GetWelcomeService";

	/**
	 * <font color='red'><b>活动列表</b></font>
	 */
	public static String GetActionlistService = remoteUrl + "GetActionlistService";

	/**
	 * <font color='red'><b>新闻列表</b></font>
	 */
	public static String GetNewslistService = remoteUrl + "GetNewslistService";

	/**
	 * <font color='red'><b>新闻详情</b></font>
	 */
	public static String GetNewsService = remoteUrl + "GetNewsService";
	/**
	 * <font color='red'><b>点赞</b></font>
	 */
	public static String AddSupportService = remoteUrl + "AddSupportService";

	/**
	 * <font color='red'><b>举报</b></font>
	 */
	public static String AddReportService = remoteUrl + "AddReportService";

	/**
	 * <font color='red'><b>添加评论 或 回复 </b></font>
	 */
	public static String AddMessageService = remoteUrl + "AddMessageService";

	/**
	 * <font color='red'><b>关注我的用户列表</b></font>
	 */
	public static String GetAttentionMeListService = remoteUrl + "GetAttentionMeListService";

	/**
	 * <font color='red'><b>显示所有用户列表</b></font>
	 */
	public static String GetUserListService = remoteUrl + "GetUserListService";

	/**
	 * <font color='red'><b>我关注的用户列表</b></font>
	 */
	public static String GetMyAttentionListService = remoteUrl + "GetMyAttentionListService";

	/**
	 * <font color='red'><b>获取所有留言消息列表</b></font>
	 */
	public static String GetAllMessageService = remoteUrl + "GetAllMessageService";

	/**
	 * <font color='red'><b>我的活动列表</b></font>
	 */
	public static String GetActionService = remoteUrl + "GetActionService";

	/**
	 * <font color='red'><b>我的留言对话列表</b></font>
	 */
	public static String GetMessageService = remoteUrl + "GetMessageService";

	/**
	 * <font color='red'><b>添加关注</b></font>
	 */
	public static String AddAttentionService = remoteUrl + "AddAttentionService";

	/**
	 * <font color='red'><b>取消关注</b></font>
	 */
	public static String RemoveAttentionService = remoteUrl + "RemoveAttentionService";

	/**
	 * <font color='red'><b>用户信息</b></font>
	 */
	public static String GetUserinfoService = remoteUrl + "GetUserinfoService";

	/**
	 * <font color='red'><b>登录</b></font>
	 */
	public static String LoginService = remoteUrl + "LoginService";

	/**
	 * <font color='red'><b>修改密码</b></font>
	 */
	public static String UpdatePasswordService = remoteUrl + "UpdatePasswordService";

	/**
	 * <font color='red'><b>给新闻添加评论 或 回复</b></font>
	 */
	public static String AddCommentService = remoteUrl + "AddCommentService";

	/**
	 * <font color='red'><b>添加活动</b></font>
	 */
	public static String AddActionService = remoteUrl + "AddActionService";

	/**
	 * <font color='red'><b>给评论点赞</b></font>
	 */
	public static String SupportCommentService = remoteUrl + "SupportCommentService";

	/**
	 * <font color='red'><b>注册账号</b></font>
	 */
	public static String RegisterService = remoteUrl + "RegisterService";

	/**
	 * <font color='red'><b>显示新闻评论</b></font>
	 */
	public static String GetCommentService = remoteUrl + "GetCommentService";

	/**
	 * <font color='red'><b>版本检测</b></font>
	 */
	public static String GetUpdateInfoService = remoteUrl + "GetUpdateInfoService";

	/**
	 * <font color='red'><b>修改用户信息</b></font>
	 */
	public static String UpdateUserInfoService = remoteUrl + "UpdateUserInfoService";

	/**
	 * <font color='red'><b>更新新闻信息</b></font>
	 */
	public static String UpdateNewsInfoService = remoteUrl + "UpdateNewsInfoService";

	/**
	 * <font color='red'><b>上传图片、音频、视频</b></font>
	 */
	public static String UploadFileService = remoteUrl + "UploadFileService";

	/**
	 * <font color='red'><b>用户推荐新闻</b></font>
	 */
	public static String AddUploadnewsService = remoteUrl + "AddUploadnewsService";
	
	
	/**
	 * <font color='red'><b>更新用户新闻</b></font>
	 */
	public static String UpdateNewsService = remoteUrl + "UpdateNewsService";

	/**
	 * <font color='red'><b>用户发起话题</b></font>
	 */
	public static String AddNewsclassService = remoteUrl + "AddNewsclassService";
	/**
	 * <font color='red'><b>查询新闻分类</b></font>
	 * */
	public static String GetNewsclassService = remoteUrl + "GetNewsclassService";

	/**
	 * <font color='red'><b>根据用户id获取与本用户的连接状态</b></font>
	 * */
	public static String GetUserConnectionService = remoteUrl + "GetUserConnectionService";

	/**
	 * <font color='red'><b>添加收藏</b></font>
	 * */
	public static String AddCollectionService = remoteUrl + "AddCollectionService";

	/**
	 * <font color='red'><b>取消收藏</b></font>
	 * */
	public static String DeleteCollectionService = remoteUrl + "DeleteCollectionService";

	/**
	 * <font color='red'><b>查询收藏</b></font>
	 * */
	public static String GetCollectionService = remoteUrl + "GetCollectionService";

	/**
	 * <font color='red'><b>查询大事件</b></font>
	 * */
	public static String GetExerciseService = remoteUrl + "GetExerciseService";

	/**
	 * <font color='red'><b>新增大事件</b></font>
	 * */
	public static String AddExerciseService = remoteUrl + "AddExerciseService";

	/**
	 * <font color='red'><b>搜索</b></font>
	 * */
	public static String SearchService = remoteUrl + "SearchService";

	/**
	 * <font color='red'><b>显示回复信息的条数</b></font>
	 * */
	public static String GetActionCountService = remoteUrl + "GetActionCountService";

	/**
	 * <font color='red'><b>添加Android推送token</b></font>
	 * */
	public static String AddAndroidtokenService = remoteUrl + "AddAndroidtokenService";

	/**
	 * <font color='red'><b>获取推送服务器信息</b></font>
	 * */
	public static String GetPushServerinfoService = remoteUrl + "GetPushServerinfoService";

	/**
	 * <font color='red'><b>表情包</b></font>
	 * */
	public static String GetStickerlistService = remoteUrl + "GetStickerlistService";

	/**
	 * <font color='red'><b>回复</b></font>
	 * */
	public static String AddReplyService = remoteUrl + "AddReplyService";

	/**
	 * <font color='red'><b>找回密码</b></font>
	 * */
	public static String FindPasswordService = remoteUrl + "FindPasswordService";

	/**
	 * <font color='red'><b>更新消息通知</b></font>
	 * */
	public static String UpdateNotifyService = remoteUrl + "UpdateNotifyService";

	/**
	 * <font color='red'><b>消息推送的信息列表</b></font>
	 * */
	public static String GetNotifyInfoService = remoteUrl + "GetNotifyInfoService";

	/**
	 * <font color='red'><b>删除新闻</b></font>
	 * */
	public static String RemoveNewsService = remoteUrl + "RemoveNewsService";

	/**
	 * <font color='red'><b>删除消息</b></font>
	 * */
	public static String RemoveMessageService = remoteUrl + "RemoveMessageService";

	/**
	 * <font color='red'><b>分享</b></font>
	 * */
	public static String AddShareService = remoteUrl + "AddShareService";
	
	
	
	
	
}
