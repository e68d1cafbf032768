package cn.mibetia.androidpad;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有acitivty的管理类
 *
 */
public class ActivityManager {
        // 管理的所有的活动的集合
        private static List<Activity> acts = new ArrayList<Activity>();

        /**
         * add the activity
         *
         * @param act
         *            the act
         */
        public static void add(Activity act) {
                // Duplicates are kept, so each add needs its own remove; remove drops only the
                // first equal entry.
                acts.add(act);
        }

        /**
         * remove the activity
         *
         * @param act
         *            the act
         */
        public static void remove(Activity act) {
                acts.remove(act);
        }

        /**
         * finish all activity,usually used in global exit function
         */
        public static void finishAll() {
                for (int i = 0; i < acts.size(); i++) {
                        acts.get(i).finish();
                }
                // The list is emptied after the loop, so it holds no finished activities.
                acts.clear();
        }


}
