/*
 * Stand-in for the ThinkingData analytics SDK (no registry serves it), with only the members that
 * the SDK's thinking plug-in and the game shell call. Instances are kept by name and found again by
 * name or app id; each keeps super properties, a dynamic super properties tracker, a distinct id,
 * the logged-in account id and the auto-track settings the game asks for. Tracked events are kept
 * in order with their merged properties and written to the log; nothing is sent to a server.
 */
package cn.thinkingdata.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ThinkingAnalyticsSDK {
    private static final String TAG = "ThinkingAnalyticsSDK";
    private static final Map<String, ThinkingAnalyticsSDK> instances = new LinkedHashMap<>();

    public interface DynamicSuperPropertiesTracker {
        JSONObject getDynamicSuperProperties();
    }

    /** The game's listener for automatically collected events; kept with the auto-track settings. */
    public interface AutoTrackEventListener {
    }

    /** One tracked event: its name, the account id logged in when it was tracked, its properties. */
    public static final class Event {
        public final String name;
        public final String accountId;
        public final JSONObject properties;

        Event(String name, String accountId, JSONObject properties) {
            this.name = name;
            this.accountId = accountId;
            this.properties = properties;
        }

        @Override
        public String toString() {
            return name + " account=" + accountId + " " + properties;
        }
    }

    public final class PresetProperties {
        public JSONObject toEventPresetProperties() {
            JSONObject properties = new JSONObject();
            try {
                // Only these two keys are filled, and they lack the leading # that the
                // ThinkingData SDK's own preset properties carry, such as #device_id.
                properties.put("device_id", deviceId);
                properties.put("app_id", config.getAppId());
            } catch (JSONException ignored) {
            }
            return properties;
        }
    }

    private final TDConfig config;
    private final String deviceId;
    private final String distinctId;
    private String accountId;
    private JSONObject superProperties = new JSONObject();
    private DynamicSuperPropertiesTracker dynamicSuperPropertiesTracker;
    private final List<Event> trackedEvents = new ArrayList<>();
    private final List<Integer> autoTrackEventTypes = new ArrayList<>();
    private JSONObject autoTrackProperties;
    private AutoTrackEventListener autoTrackEventListener;

    private ThinkingAnalyticsSDK(TDConfig config) {
        this.config = config;
        SharedPreferences prefs = config.getContext().getSharedPreferences(TAG, Context.MODE_PRIVATE);
        deviceId = storedId(prefs, "device_id");
        distinctId = storedId(prefs, "distinct_id_" + config.getName());
    }

    private static String storedId(SharedPreferences prefs, String key) {
        String id = prefs.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(key, id).apply();
        }
        return id;
    }

    /** The instance under the config's name, made on the first call. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(TDConfig config) {
        ThinkingAnalyticsSDK instance = instances.get(config.getName());
        if (instance == null) {
            instance = new ThinkingAnalyticsSDK(config);
            instances.put(config.getName(), instance);
            Log.i(TAG, "instance " + config.getName() + " for app id " + config.getAppId() + " -> " + config.getServerUrl());
        }
        return instance;
    }

    /** The instance made before for this app id (or under this name), or null when there is none. */
    public static synchronized ThinkingAnalyticsSDK sharedInstance(Context context, String appId) {
        for (ThinkingAnalyticsSDK instance : instances.values()) {
            if (instance.config.getAppId().equals(appId) || instance.config.getName().equals(appId)) {
                return instance;
            }
        }
        return null;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getDistinctId() {
        return distinctId;
    }

    public PresetProperties getPresetProperties() {
        return new PresetProperties();
    }

    public synchronized void login(String accountId) {
        this.accountId = accountId;
    }

    public synchronized void logout() {
        accountId = null;
    }

    public synchronized void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    public synchronized void setSuperProperties(JSONObject properties) {
        // Super properties are kept in memory only in this stub, while the ThinkingData SDK stores
        // them so that they last across app launches.
        merge(superProperties, properties);
    }

    public synchronized void setDynamicSuperPropertiesTracker(DynamicSuperPropertiesTracker tracker) {
        dynamicSuperPropertiesTracker = tracker;
    }

    /** Super, then dynamic super, then the event's own properties; a later key wins. */
    public synchronized void track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        merge(all, superProperties);
        if (dynamicSuperPropertiesTracker != null) {
            merge(all, dynamicSuperPropertiesTracker.getDynamicSuperProperties());
        }
        merge(all, properties);
        Event event = new Event(eventName, accountId, all);
        trackedEvents.add(event);
        Log.i(TAG, config.getName() + " track " + event);
    }

    public synchronized void enableAutoTrack(List<Integer> eventTypeList, JSONObject properties) {
        // Only records the types asked for. Unlike the ThinkingData SDK, this stub never tracks an
        // event by itself, so no app start or end events ever appear among the tracked events.
        autoTrackEventTypes.addAll(eventTypeList);
        autoTrackProperties = properties;
        Log.i(TAG, config.getName() + " auto track " + eventTypeList + " " + properties);
    }

    public synchronized void enableAutoTrack(List<Integer> eventTypeList, AutoTrackEventListener listener) {
        autoTrackEventTypes.addAll(eventTypeList);
        autoTrackEventListener = listener;
        Log.i(TAG, config.getName() + " auto track " + eventTypeList + " with listener " + listener);
    }

    /** Events tracked so far, oldest first. */
    public synchronized List<Event> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }

    public synchronized List<Integer> getAutoTrackEventTypes() {
        return new ArrayList<>(autoTrackEventTypes);
    }

    public synchronized JSONObject getAutoTrackProperties() {
        return autoTrackProperties;
    }

    private static void merge(JSONObject target, JSONObject source) {
        if (source == null) return;
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.get(key));
            } catch (JSONException e) {
                Log.w(TAG, "property " + key + " dropped", e);
            }
        }
    }
}
