package io.jalvato.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 이 클래스는 찾기 가능한 activity의 이름, 식별자, 상태 지표 등을 저장하고 있는 클래스이다.
 * default로 응용 프로그램 수준 activity 정보를 담고 있으며, 필요한 경우 각 activity 별 별도의 정보를 저장한다.
 */
public class ActivityStore {

    /**
     * Built with the empty constructor, so its name and packageName stay null. toJson returns only
     * this entry, never the per-activity ones.
     */
    ActivityInfo defaultInfo = new ActivityInfo();
    /**
     * Keyed by class name, so all instances of one activity class share one entry.
     */
    Map<String, ActivityInfo> activityInfos = new HashMap<>();


    public void recordActivity(final Activity activity) {
        ActivityInfo activityInfo = activityInfos.get(activity.getClass().getName());
        if (activityInfo == null) {
            activityInfo = new ActivityInfo(activity);
            activityInfos.put(activity.getClass().getName(), activityInfo);
        }
        // Always points at the newest instance of the class.
        activityInfo.activityRef = new WeakReference<>(activity);
    }

    public JSONObject toJson() {
        if (defaultInfo != null) {
            return defaultInfo.toJson();
        }
        return new JSONObject();
    }


    public boolean isTrackable(final Activity activity) {
        ActivityInfo activityInfo = activityInfos.get(activity.getClass().getName());
        if (activityInfo != null) {
            return activityInfo.trackable;
        }
        // An activity never passed to recordActivity counts as untrackable. Only handleCreate
        // records activities.
        return false;
    }
}
