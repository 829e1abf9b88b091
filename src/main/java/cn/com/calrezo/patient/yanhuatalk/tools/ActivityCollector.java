/*
 * Keeps two static lists of live activities so that a whole group can be closed at once: one for
 * every tracked screen and one for the set-up flow, which removeActivity also prunes.
 */
package cn.com.calrezo.patient.yanhuatalk.tools;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of open activities. addActivity/removeActivity track every BaseActivity; the "ForSet"
 * list holds the screens of the profile set-up flow, closed together by finishAllForSet.
 */
public class ActivityCollector {
    public static List<Activity> activities = new ArrayList<Activity>();
    public static List<Activity> activitiesForSet = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
        // An activity is dropped from both lists, so a set-up screen destroyed on its own is not
        // kept in the set-up list.
        activitiesForSet.remove(activity);
    }

    public static void finishAll() {
        // The loop runs over a copy, so a change to the list while activities finish cannot break
        // the iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        // Only the main list is emptied here; set-up entries leave only through removeActivity or
        // finishAllForSet.
        activities.clear();
    }

    public static void addActivityForSet(Activity activity) {
        activitiesForSet.add(activity);
    }

    public static void finishAllForSet() {
        for (Activity activity : new ArrayList<Activity>(activitiesForSet)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activitiesForSet.clear();
    }
}
