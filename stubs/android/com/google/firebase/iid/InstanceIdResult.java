/*
 * Stand-in for the result type of an outside push-token SDK that no package registry here serves.
 * It holds the token that FirebaseInstanceId hands out.
 */
package com.google.firebase.iid;

public class InstanceIdResult {

    private final String token;

    public InstanceIdResult(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
