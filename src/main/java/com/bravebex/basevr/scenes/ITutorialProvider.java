package com.bravebex.basevr.scenes;

import com.bravebex.basevr.framework.Scene;

/**
 * Gives the tutorial scene shown over a SimpleInputScene.
 */
public interface ITutorialProvider {
    Scene getTutorialScene();
}
