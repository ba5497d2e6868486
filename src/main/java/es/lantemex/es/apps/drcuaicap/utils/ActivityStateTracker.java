/*
 * Keeps a running flag for each activity name in one shared map. getInstance creates the tracker
 * on first use and also registers the name; isRunning reads a flag and setChangeState writes it.
 */
package es.lantemex.es.apps.drcuaicap.utils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class ActivityStateTracker {

	private static ActivityStateTracker instance = null;
	private final Map<String, AtomicBoolean> mMap = new HashMap<String, AtomicBoolean>();

	private ActivityStateTracker() {
	}

	public static ActivityStateTracker getInstance(String activityName, boolean defaultVal) {
		if (instance == null) {
			instance = new ActivityStateTracker();
		}
		// Each call overwrites this name's flag with defaultVal, even if it was already set to
		// true.
		instance.setDefaultValue(activityName, defaultVal);
		return instance;
	}

	private void setDefaultValue(String activityName, boolean defaultVal) {
		mMap.put(activityName, new AtomicBoolean(defaultVal));
	}

	public boolean isRunning(String activityName) {
		AtomicBoolean atomicBool = mMap.get(activityName);
		// Names never registered report false.
		return (mMap.get(activityName) == null) ? false : atomicBool.get();

	}

	public void setChangeState(String activityName, boolean value) {

		AtomicBoolean atomicBool = mMap.get(activityName);

		if (null == atomicBool)
			setDefaultValue(activityName, value);
		else {
			atomicBool.set(value);
			// Reinserts the same object the map already holds.
			mMap.put(activityName, atomicBool);
		}

	}
}
