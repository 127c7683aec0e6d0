// Stand-in for com.androidnetworking.common.Priority (Fast Android Networking): request priority,
// lowest first.
package com.androidnetworking.common;

public enum Priority {
    LOW,
    MEDIUM,
    HIGH,
    IMMEDIATE
}
