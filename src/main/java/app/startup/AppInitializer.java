package app.startup;

import androidx.startup.Initializer;
import androidx.startup.StartupException;
import androidx.tracing.Trace;

import android.content.Context;
import android.os.Bundle;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import zenveren.chknote.R;

public final class AppInitializer {
  public static final Object sLock = new Object();
  public static volatile AppInitializer sInstance;
  public final Context appContext;
  public final HashSet discovered;
  public final HashMap components;

  /**
   * Holds the application context only, so an Activity passed in is not retained by the singleton.
   */
  public AppInitializer(Context context) {
    appContext = context.getApplicationContext();
    discovered = new HashSet();
    components = new HashMap();
  }

  /**
   * Double-checked locking. It relies on sInstance being volatile, and only the first caller's
   * context is used.
   */
  public static AppInitializer getInstance(Context context) {
    if (sInstance == null) {
      synchronized (sLock) {
        if (sInstance == null) {
          sInstance = new AppInitializer(context);
        }
      }
    }
    return sInstance;
  }

  /**
   * A null bundle discovers nothing. Classes already in discovered from an earlier call are
   * initialized again through the cache.
   */
  public final void discoverComponents(Bundle bundle) {
    String marker = appContext.getString(R.string.androidx_startup);
    if (bundle == null) return;
    try {
      HashSet initializing = new HashSet();
      // Metadata entries whose value matches the marker string name initializer classes
      for (String key : bundle.keySet()) {
        String value = bundle.getString(key, null);
        if (marker.equals(value)) {
          // A key that is not a loadable class aborts discovery with StartupException.
          Class<?> cls = Class.forName(key);
          if (Initializer.class.isAssignableFrom(cls)) {
            discovered.add(cls);
          }
        }
      }
      // One shared set carries the in-progress chain across all roots, so a cycle spanning several
      // roots is still caught.
      for (Object component : discovered) {
        initializeComponent((Class) component, initializing);
      }
    } catch (ClassNotFoundException cause) {
      throw new StartupException(cause);
    }
  }

    /**
     * initializing holds the classes currently being created up the call chain. Seeing one again
     * means a dependency cycle. Finished results are cached in components, so each create() runs once.
     */
    public final Object initializeComponent(Class cls, HashSet initializing) {
    final boolean traceEnabled = Trace.isEnabled();
        try {
            if (traceEnabled) {
                Trace.beginSection(cls.getSimpleName());
            }
            if (initializing.contains(cls)) {
                throw new IllegalStateException("Cannot initialize " + cls.getName() + ". Cycle detected.");
            }
            Object obj;
            if (!components.containsKey(cls)) {
                initializing.add(cls);
                try {
                    // Every initializer needs a no-argument constructor.
                    Initializer initializer = (Initializer) cls.getDeclaredConstructor(null).newInstance(null);
                    List<Class<? extends Initializer<?>>> dependencies = initializer.dependencies();
                    if (!dependencies.isEmpty()) {
                        for (Class<? extends Initializer<?>> dependency : dependencies) {
                            if (!components.containsKey(dependency)) {
                                initializeComponent(dependency, initializing);
                            }
                        }
                    }
                    obj = initializer.create(appContext);
                    // Removed only after create() succeeds, so a later sibling that depends on
                    // this class is not reported as a cycle.
                    initializing.remove(cls);
                    components.put(cls, obj);
                } catch (Throwable cause) {
                    // Any failure is wrapped, including a cycle detected in a nested call.
                    throw new StartupException(cause);
                }
            } else {
                obj = components.get(cls);
            }
            return obj;
        } finally {
            Trace.endSection();
        }
    }
}
