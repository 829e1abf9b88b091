/*
 * Lets HomeImpl reach the home grid, message red dot and order dialog through an interface.
 */
package cn.com.calrezo.patient.yanhuatalk.fragment.home;

import android.widget.TextView;

import cn.com.calrezo.patient.yanhuatalk.widget.MyGridView;

public interface HomeView {

	/*******
	 * 
	 * 首页视图方法接口
	 * 
	 *********/

	public MyGridView gridView();
	public void orderYeNoView();
	public TextView messageRed();
}
