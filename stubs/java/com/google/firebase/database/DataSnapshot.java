package com.google.firebase.database;

import org.json.JSONObject;

import java.lang.reflect.Method;
import java.util.Iterator;

/** Stand-in for Firebase's DataSnapshot: one node of database.json. */
public class DataSnapshot {
    private final Object node;

    DataSnapshot(Object node) {
        this.node = node;
    }

    /**
     * Makes the class through its no-argument constructor and fills it through its setters, one
     * for each of the node's keys (key fab_source: setFab_source); null when the node is missing.
     */
    public <T> T getValue(Class<T> type) {
        if (!(node instanceof JSONObject)) {
            return null;
        }
        try {
            T value = type.getDeclaredConstructor().newInstance();
            JSONObject object = (JSONObject) node;
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                String setter = "set" + Character.toUpperCase(key.charAt(0)) + key.substring(1);
                for (Method method : type.getMethods()) {
                    if (method.getName().equals(setter) && method.getParameterCount() == 1) {
                        Class<?> param = method.getParameterTypes()[0];
                        method.invoke(value, param == int.class ? object.getInt(key)
                                : param == String.class ? object.getString(key) : object.get(key));
                    }
                }
            }
            return value;
        } catch (Exception e) {
            throw new RuntimeException("Can't convert " + node + " to " + type.getName(), e);
        }
    }
}
