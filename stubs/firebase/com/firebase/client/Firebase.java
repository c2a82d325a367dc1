// Stand-in for Firebase's realtime database client (com.firebase.client), which needs Firebase's
// service. It keeps the app's one database as an in-memory tree keyed by path (the URL's host is
// dropped), shared with the com.google.firebase.database stand-in. Listeners are called on the
// main looper, as the real client does.
package com.firebase.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Firebase {
    private static final Map<String, LinkedHashMap<String, Object>> tree = new HashMap<>();
    private static final Map<String, List<ChildEventListener>> listeners = new HashMap<>();
    private static long lastKey = 0;

    private final String path;
    private final String key;

    public Firebase(String url) {
        this(url.replaceFirst("^[a-z]+://[^/]*", "").replaceAll("^/+|/+$", ""), null);
    }

    private Firebase(String path, String key) {
        this.path = path;
        this.key = key;
    }

    public static void setAndroidContext(Context context) {
    }

    public Firebase push() {
        synchronized (Firebase.class) {
            return new Firebase(path, String.format("-K%015d", ++lastKey));
        }
    }

    public String getKey() {
        return key;
    }

    public void setValue(Object value) {
        List<ChildEventListener> called;
        synchronized (Firebase.class) {
            tree.computeIfAbsent(path, p -> new LinkedHashMap<>()).put(key, value);
            called = new ArrayList<>(listeners.getOrDefault(path, new ArrayList<>()));
        }
        for (ChildEventListener listener : called) {
            post(listener, key, value, false);
        }
    }

    public void addChildEventListener(ChildEventListener listener) {
        List<Map.Entry<String, Object>> present;
        synchronized (Firebase.class) {
            listeners.computeIfAbsent(path, p -> new ArrayList<>()).add(listener);
            present = new ArrayList<>(tree.getOrDefault(path, new LinkedHashMap<>()).entrySet());
        }
        for (Map.Entry<String, Object> child : present) {
            post(listener, child.getKey(), child.getValue(), true);
        }
    }

    public void removeEventListener(ChildEventListener listener) {
        synchronized (Firebase.class) {
            listeners.getOrDefault(path, new ArrayList<>()).remove(listener);
        }
    }

    /** Removes this path's children, or this child from its parent's. */
    public void removeValue() {
        synchronized (Firebase.class) {
            tree.remove(path);
            int slash = path.lastIndexOf('/');
            if (slash > 0 && tree.containsKey(path.substring(0, slash))) {
                tree.get(path.substring(0, slash)).remove(path.substring(slash + 1));
            }
        }
    }

    /**
     * Raises onChildAdded on the main looper; a child that was already there when the listener
     * came (existing) is passed on only if it has not been removed by then.
     */
    private void post(final ChildEventListener listener, final String childKey, final Object value, final boolean existing) {
        new Handler(Looper.getMainLooper()).post(() -> {
            synchronized (Firebase.class) {
                if (existing && !tree.getOrDefault(path, new LinkedHashMap<>()).containsKey(childKey)) {
                    return;
                }
            }
            listener.onChildAdded(new DataSnapshot(childKey, value), null);
        });
    }
}
