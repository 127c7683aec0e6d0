package com.bravebex.basevr.framework;

import com.bravebex.basevr.components.Ray;

/**
 * Gives the cursor its pointing ray (a touch or a controller) instead of the head's gaze.
 */
public interface IRayProvider {
    boolean isRayAvailable();

    /**
     * Writes the current ray into ray.
     */
    void getRay(Ray ray);
}
