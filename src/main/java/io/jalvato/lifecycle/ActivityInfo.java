/*
 * Captures per-activity metadata when built from an Activity: a display name from the
 * CustomActivityName annotation or else the activity title, the class name, a weak reference to
 * the instance, and whether the class lacks TrackingOptOut. toJson exports only name, packageName
 * and customInfo.
 */
package io.jalvato.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

import io.jalvato.core.JsonBuilder;
import io.jalvato.core.JsonSerializable;

/**
 * activity 의 이름, 패키지명, 상태 지표 를 담는 class
 */
class ActivityInfo implements JsonSerializable {

    public String name;

    public String packageName;

    /**
     * Weak, so holding this info does not keep a destroyed activity in memory.
     */
    public WeakReference<Activity> activityRef;

    public boolean trackable;

    public JsonBuilder customInfo = new JsonBuilder();

    /**
     * Leaves name, packageName and activityRef null and trackable false; only customInfo is set.
     */
    public ActivityInfo() {
    }

    public ActivityInfo(final Activity activity) {
        this.name = resolveName(activity);
        this.packageName = activity.getClass().getName();
        this.activityRef = new WeakReference<>(activity);
        this.trackable = isTrackable(activity);
    }

    private String resolveName(final Activity activity) {
        CustomActivityName customActivityName = activity.getClass().getAnnotation(CustomActivityName.class);
        if (customActivityName != null) {
            return customActivityName.value();
        } else {
            return activity.getTitle().toString();
        }
    }

    @Override
    public JSONObject toJson() {
        JsonBuilder jsonBuilder = new JsonBuilder();
        return jsonBuilder.put("name", name).put("packageName", packageName).put("customInfo", customInfo).toJson();
    }

    private boolean isTrackable(final Activity activity) {
        return activity.getClass().getAnnotation(TrackingOptOut.class) == null;
    }
}
