/*
 * Stand-in for the Duktape JavaScript engine binding (com.squareup.duktape), which is served only
 * as Android native libraries that a JVM cannot load. It hands each call on to Mozilla Rhino:
 * one scope per instance, Java objects bound under their interface type, results as Java values
 * (String, Double, Boolean or null), script errors thrown to the caller.
 */
package com.squareup.duktape;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.NativeJavaObject;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;

import java.io.Closeable;

public final class Duktape implements Closeable {

    private final ScriptableObject scope;

    private Duktape() {
        Context context = enter();
        try {
            scope = context.initStandardObjects();
        } finally {
            Context.exit();
        }
    }

    public static Duktape create() {
        return new Duktape();
    }

    /**
     * Binds the object under the name; scripts see only the methods of the given interface.
     */
    public synchronized <T> void set(String name, Class<T> type, T object) {
        enter();
        try {
            ScriptableObject.putProperty(scope, name, new NativeJavaObject(scope, object, type));
        } finally {
            Context.exit();
        }
    }

    public synchronized Object evaluate(String script) {
        return evaluate(script, "?");
    }

    public synchronized Object evaluate(String script, String fileName) {
        Context context = enter();
        try {
            Object result = context.evaluateString(scope, script, fileName, 1, null);
            if (result == null || result instanceof Undefined || result == Scriptable.NOT_FOUND) {
                return null;
            }
            if (result instanceof Boolean) {
                return result;
            }
            if (result instanceof CharSequence) {
                return result.toString();
            }
            if (result instanceof Number) {
                return ((Number) result).doubleValue();
            }
            return Context.toString(result);
        } finally {
            Context.exit();
        }
    }

    /**
     * Releases nothing, and later calls still work, unlike Duktape, whose close frees the engine
     * context.
     */
    @Override
    public void close() {
    }

    private static Context enter() {
        Context context = Context.enter();
        context.setOptimizationLevel(-1);
        return context;
    }
}
