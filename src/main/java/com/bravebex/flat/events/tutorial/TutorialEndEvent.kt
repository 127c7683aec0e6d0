/*
 * Event that carries only the integer id of the tutorial that ended.
 */
package com.bravebex.flat.events.tutorial

class TutorialEndEvent(
    val tutorialId: Int
)
