/*
 * Empty marker class with no fields or behaviour beyond its type.
 */
package com.bravebex.flat.events

class SocialServiceInitializedEvent
