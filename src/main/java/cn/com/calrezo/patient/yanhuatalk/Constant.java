/*
 * Holds app-wide string keys for chat list items, call-type message attributes and stored user
 * flags, plus the int codes 1 and 2 for the doctor and patient roles.
 */
package cn.com.calrezo.patient.yanhuatalk;

public class Constant {
	
	/**
	 * 聊天相关常量
	 * 
	 */
	// 新的朋友
	public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
	// 群聊
	public static final String GROUP_USERNAME = "item_groups";
	// 账号在别处登录
	public static final String ACCOUNT_REMOVED = "account_removed";
	
	public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
	public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
	
	/**
	 * 全局变量的KEY
	 * 
	 *
	 */
	public static interface User {
		/**
		 * Interface fields are implicitly public static final; they are reached as
		 * Constant.User.X.
		 */
		public static final String USER_RECIPE_CODE = "user_recipe_code";  
		public static final String IS_LOGIN = "IS_LOGIN";
		public static final String IN_IT_WELCOME = "in_it_wlcome";
	}

	public static final int DOCTOR = 1;
	public static final int PATIENT = 2;
	
}
