/*
 * Stand-in for com.google.firebase.iid.InstanceIdResult (Firebase Instance ID): what
 * FirebaseInstanceId.getInstanceId() completes with.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {
    /** The token that a sender uses to push messages to this app instance. */
    String getToken();
}
