/*
 * Marker class with no fields; receivers react to its type alone.
 */
package com.bravebex.flat.events.sources

class UpdateContentDeckStatus
