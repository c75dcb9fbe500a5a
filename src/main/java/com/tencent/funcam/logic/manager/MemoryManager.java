package com.tencent.funcam.logic.manager;

import android.content.ComponentCallbacks2;
import android.content.res.Configuration;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.tencent.funcam.util.AppContext;

/**
 * Frees Fresco's memory caches when the system runs low on memory.
 */
public class MemoryManager implements ComponentCallbacks2 {
    private static final MemoryManager sInstance = new MemoryManager();

    public interface LowMemoryCallback {
        void onLowMemory();
    }

    public static MemoryManager getInstance() {
        return sInstance;
    }

    public void init() {
        AppContext.getContext().registerComponentCallbacks(this);
    }

    @Override
    public void onTrimMemory(int level) {
        if (level >= TRIM_MEMORY_RUNNING_LOW) {
            onLowMemory();
        }
    }

    @Override
    public void onLowMemory() {
        // Fresco starts on a background thread and may not be up yet.
        if (ImagePipelineFactory.hasBeenInitialized()) {
            Fresco.getImagePipeline().clearMemoryCaches();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }
}
