package com.bravebex.networking.data;

/**
 * Thrown when a resource uid holds no run of allowed characters long enough to be an id.
 */
public class IllegalResourceUidFormatException extends Exception {
}
