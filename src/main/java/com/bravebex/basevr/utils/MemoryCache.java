package com.bravebex.basevr.utils;

import android.graphics.Bitmap;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class MemoryCache {

    private Map<String, Bitmap> cache = Collections.synchronizedMap(
            new LinkedHashMap<String, Bitmap>(10, 1.5f, true));//Last argument true for LRU ordering
    private long currentSize = 0;//current allocated size

    //max memory used by the cache in bytes
    private long maxSize = 1000000;

    public MemoryCache() {
        // A quarter of the maximum heap, e.g. 64 MB for a 256 MB heap. This replaces the field's
        // initial 1000000.
        setLimit(Runtime.getRuntime().maxMemory() / 4);
    }

    public void setLimit(long new_limit) {
        maxSize = new_limit;
        FdLog.i("MemoryCache", "MemoryCache will use up to " + maxSize / 1024. / 1024. + "MB");
    }

    public Bitmap get(String id) {
        try {
            if (!cache.containsKey(id))
                return null;
            //Access ordering moves the used entry to the end of the map,
            //so the first entry is the least recently used one when evicting
            return cache.get(id);
        } catch (NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Re-putting an id first subtracts the old bitmap's size. A bitmap at or above the limit is
     * not stored and drops any entry under that id.
     */
    public void put(String id, Bitmap bitmap) {
        try {
            long size = sizeOf(bitmap);
            if (cache.containsKey(id))
                currentSize -= sizeOf(cache.get(id));

            if (size >= maxSize)
                cache.remove(id);//don't use cache if size bigger than cache
            else {
                cache.put(id, bitmap);
                currentSize += size;
                evict();
            }
        } catch (Throwable th) {
            th.printStackTrace();
            FdLog.e("MemoryCache", th.toString());
        }
    }

    private void evict() {
        //When the cache uses more than the limit, drop least recently used entries
        if (currentSize <= maxSize)
            return;

        // Removes from the map's start, the least recently used entry, until the total is at or
        // below the limit. This may empty the map.
        Iterator<Map.Entry<String, Bitmap>> iterator = cache.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Bitmap> entry = iterator.next();
            currentSize -= sizeOf(entry.getValue());
            iterator.remove();
            if (currentSize <= maxSize)
                break;
        }
        FdLog.i("MemoryCache", "Clean cache. New size " + cache.size());
    }

    public void clear() {
        try {
            cache.clear();
            currentSize = 0;
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    long sizeOf(Bitmap b) {
        if (b == null) return 0;
        // Row bytes times height, e.g. a 1000x1000 ARGB_8888 bitmap is 4000 x 1000 = 4,000,000
        // bytes.
        return b.getRowBytes() * b.getHeight();
    }
}
