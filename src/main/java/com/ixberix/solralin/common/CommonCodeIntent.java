/*
 * Holds shared int result codes and string keys. The int values repeat across groups (0 is the
 * login success code, the post-login code and the register code), so a code means something only
 * next to the key or request it came with. Each string key here equals its own constant name.
 */
package com.ixberix.solralin.common;

public class CommonCodeIntent
{

	/** 0成功，1失败 */
	public static final int	LOGIN_SUCCESS	= 0;

	public static final int	LOGIN_FAIL		= 1;
	
	/**
	 * The only negative code here, so it cannot be confused with the 0 and 1 codes beside it.
	 */
	public static final int INTENT_LOGIN_CLOSE = -1;
	
	public static final int INTENT_LOGIN_SUCCES = 0;
	
	public static final int INTENT_LOGINOUT_SUCCES = 1;
	
	/**注册跳入短信验证码时的操作码**/
	public static final int INTENT_PHONE_REGISTER =0;
	/**忘记密码跳入短信验证码时的操作码**/
	public static final int INTENT_PHONE_FORGETPWD =1;
	/**通过短信验证码操作来源来**/
	public static final String INTENT_PHONE_CODEFROME = "INTENT_PHONE_CODEFROME";
	
	/**短信验证码传值**/
	public static final String INTENT_PHONE = "INTENT_PHONE";
	
	/**短信验证码传值**/
	public static final String INTENT_VALIDCODE="INTENT_VALIDCODE";

	public static final String INTENT_MAIN_BACK="INTENT_MAIN_BACK";
	public static final String INTENT_NEWS_ID="INTENT_NEWS_ID";
	public static final String INTENT_NEWS_BEAN="INTENT_NEWS_BEAN";
	public static final String INTENT_UPLOAD_ACTION="INTENT_UPLOAD_ACTION";
	public static final String INTENT_NEWSCLASS="INTENT_NEWSCLASS";
	public static final String INTENT_LISTUPLOADPIC="INTENT_LISTUPLOADPIC";
	/** 专题ID*/
	public static final String INTENT_TOPIC_ID = "INTENT_TOPIC_ID";
	
	public static final String INTENT_NEWSCLASSGALLERY = "INTENT_NEWSCLASSGALLERY";
}
