package me.dorrera.androidApp.system;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import me.dorrera.androidApp.api.ApiResult;
import me.dorrera.androidApp.api.RequestManager;
import me.dorrera.androidApp.cache.CacheManager;
import me.dorrera.androidApp.data.DorreraUser;
import me.dorrera.androidApp.requests.ApiGamificationObjectives;
import me.dorrera.androidApp.requests.ApiGamificationProfileAdd;
import me.dorrera.androidApp.requests.data.GamificationObjective;
import me.dorrera.util.AppContexts;
import timber.log.Timber;

/**
 * Process-wide singleton holding the gamification objectives and their icons. init loads the
 * cached objectives, refreshes them from the server on a worker thread, downloads the icon pack
 * when it is older than a week and registers for push. Listeners hear of both refreshes on the
 * main thread.
 */
public final class GamificationManager {
    private static final Object LOCK = new Object();
    private static final long ICONS_MAX_AGE_MILLIS = TimeUnit.DAYS.toMillis(7);
    private static GamificationManager instance;

    public final Context context;
    /** Insertion order is the server's objective order. */
    public volatile Collection<GamificationObjective> objectives = Collections.emptyList();
    private volatile Map<String, GamificationObjective> objectivesByName = Collections.emptyMap();
    final File iconDirectory;
    final Handler mainHandler;
    volatile Thread iconThread;
    final Object listenersLock = new Object();
    final List<ObjectivesListener> listeners = new ArrayList<>();

    private GamificationManager(Context context) {
        this.context = AppContexts.getApplication(context);
        this.iconDirectory = new File(this.context.getFilesDir(), "gamification_icons");
        this.mainHandler = new Handler(Looper.getMainLooper());
    }

    public static GamificationManager getInstance(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        synchronized (LOCK) {
            if (instance == null) {
                instance = new GamificationManager(context);
            }
            return instance;
        }
    }

    /**
     * Sends the loaded user's details to the game profile. The server keeps what is not sent.
     */
    public static void addGamificationProfile(DorreraUser user) {
        if (user != null) {
            new ApiGamificationProfileAdd(user, null, null, true).submit(null);
        }
    }

    /**
     * Scales the bitmap so its longer side is scale pixels and writes it in the given format.
     */
    static void saveScaledIcon(Bitmap bitmap, int scale, Bitmap.CompressFormat format, File file) throws IOException {
        if (bitmap == null) {
            return;
        }
        float factor = (float) scale / Math.max(bitmap.getWidth(), bitmap.getHeight());
        int width = Math.max(1, Math.round(bitmap.getWidth() * factor));
        int height = Math.max(1, Math.round(bitmap.getHeight() * factor));
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        OutputStream out = new FileOutputStream(file);
        try {
            scaled.compress(format, 90, out);
        } finally {
            out.close();
        }
    }

    public void init() {
        setObjectives(CacheManager.getInstance(context).getStore(GamificationObjective.class).takeFirst(Integer.MAX_VALUE));

        new Thread(new Runnable() {
            @Override
            public void run() {
                // Answered from the request cache while the objectives are younger than its
                // max age.
                ApiResult result = RequestManager.getInstance().enqueue(new ApiGamificationObjectives());
                if (result.success && result.getData() != null) {
                    setObjectives((List<GamificationObjective>) result.getData());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            synchronized (listenersLock) {
                                for (ObjectivesListener listener : new ArrayList<>(listeners)) {
                                    listener.onObjectivesRefreshed();
                                }
                            }
                        }
                    });
                } else {
                    Timber.e("objectives refresh failed: %s", result);
                }
            }
        }).start();

        long iconsRefreshed = context.getSharedPreferences("pref_gamification", Context.MODE_PRIVATE)
                .getLong("last_objective_icons_refresh", 0);
        synchronized (LOCK) {
            if (iconThread == null && System.currentTimeMillis() > iconsRefreshed + ICONS_MAX_AGE_MILLIS) {
                iconThread = new Thread(new IconPackDownloader(this));
                iconThread.start();
            }
        }

        registerPushService();
    }

    /**
     * The service registers the game profile and push token for a logged-in user.
     */
    public void registerPushService() {
        context.startService(new Intent(context, GamificationPushRegistrationService.class));
    }

    public void addListener(ObjectivesListener listener) {
        synchronized (listenersLock) {
            if (!listeners.contains(listener)) {
                listeners.add(listener);
            }
        }
    }

    public void removeListener(ObjectivesListener listener) {
        synchronized (listenersLock) {
            listeners.remove(listener);
        }
    }

    public GamificationObjective getObjective(String name) {
        return name == null ? null : objectivesByName.get(name);
    }

    /**
     * Null until the icon pack has put the file on disk.
     */
    public File getObjectiveIcon(String name, boolean thumbnail) {
        if (name == null) {
            return null;
        }
        File file = getIconFile(name, thumbnail);
        return file.isFile() ? file : null;
    }

    File getIconFile(String name, boolean thumbnail) {
        return new File(iconDirectory, thumbnail ? name + "_thumb" : name);
    }

    private void setObjectives(List<GamificationObjective> list) {
        Map<String, GamificationObjective> byName = new LinkedHashMap<>();
        for (GamificationObjective objective : list) {
            byName.put(objective.name, objective);
        }
        objectivesByName = byName;
        objectives = Collections.unmodifiableCollection(byName.values());
    }

    public interface ObjectivesListener {
        void onObjectivesRefreshed();

        void onIconsRefreshed();
    }

    /**
     * For listeners that care about one of the two refreshes only.
     */
    public static class NoOpObjectivesListener implements ObjectivesListener {
        @Override
        public void onObjectivesRefreshed() {
        }

        @Override
        public void onIconsRefreshed() {
        }
    }
}
