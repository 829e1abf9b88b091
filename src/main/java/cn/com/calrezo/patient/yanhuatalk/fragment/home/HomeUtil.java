/*
 * Holds paired icon and label arrays for the home grid (nine entries), the report screen (five),
 * the questionnaire list (seven) and a two-entry history set, plus a toast helper and an SDK
 * version getter.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment.home;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import cn.com.calrezo.patient.yanhuatalk.R;

public class HomeUtil {

	/**
	 * One Toast for the whole process; it keeps the context of the first showToast call.
	 */
	private static Toast toast = null;
	/**
	 * 首页底部图标
	 */
	public static int[] HOME_IMAGE_RES = {R.drawable.icon_home_yygh,R.drawable.icon_home_xw,R.drawable.icon_home_hdpt,R.drawable.icon_home_zx,
										 R.drawable.icon_home_ysda,R.drawable.icon_home_jbda,R.drawable.icon_home_bmi,R.drawable.icon_home_txda,
										 R.drawable.icon_home_family};

	
	/*
	 * 首页图标下面的内容名称
	 */
	public static String[] HOME_ITEM_NAME = {"预约挂号","健康资讯","互动平台","咨询投诉",
											"饮食档案","计步档案","BMI档案","我的提醒",
											"家庭成员" };

	/**
	 * 报告处方图标
	 */
	public static int[] RECIPE_IMAGE_RES = {R.drawable.icon_bgcf_home,R.drawable.icon_bgcf_home,
		                                   R.drawable.icon_bgcf_home,R.drawable.icon_bgcf_home,
										   R.drawable.icon_bgcf_home};

	/**
	 * 报告处方名称
	 */
	public static String[] RECIPE_ITEM_NAME = {"化验检验","体检报告","影像检查","处方","图像档案"};

	/**
	 * 评估问卷图标
	 */
	public static int[] QUE_IMAGE_RES = {R.drawable.icon_home_act,R.drawable.icon_home_yy,R.drawable.icon_home_mrc,R.drawable.icon_home_sds,
		                                  R.drawable.icon_home_sas,R.drawable.icon_home_aqlq,R.drawable.icon_home_tcm};

	/**
	 * 评估问卷图名称
	 */
	public static String[] QUE_ITEM_NAME = {"哮喘控制测试问卷","营养评估问卷","慢阻肺患者生活质量评估问卷","抑郁自评量表",
		                                    "焦虑自评量表","支气管哮喘生活质量问卷","中医体质辨识问卷"};
	
	/**
	 * 病史图标
	 */
	public static int[] INFOR_IMAGE_RES = {R.drawable.icon_home_gws,R.drawable.icon_home_ycs};
	
	/**
	 * 病史名称
	 */
	public static String[] INFOR_ITEM_NAME = {" 既往史"," 遗传病史"};

	
	public static void showToast(String msg, Context context) {
		// Reusing the Toast means a new message replaces the text of the one on screen instead of
		// queueing another toast behind it.
		if (toast == null) {
			toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		toast.show();
	}
	
    /**
     * Returns Build.VERSION.SDK_INT, the API level of the running device.
     */
    public static int getSDKVersionNumber() { 
        return Build.VERSION.SDK_INT;
    } 
	
}
