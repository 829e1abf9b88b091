/*
 * Presenter contract for screens: onCreate runs setup, and getIntent receives the starting Intent.
 */
package cn.com.calrezo.patient.yanhuatalk.activity.doctor.view;

import android.content.Intent;

public interface ActivityPresenter {

     void onCreate();

     void getIntent(Intent intent);

}
