// Stand-in for the Facebook SDK (a sign-in service, not rebuilt): an account's token.
package com.facebook;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;

    /**
     * Drops applicationId, which Facebook's keeps.
     */
    public AccessToken(String token, String applicationId, String userId) {
        this.token = token;
        this.userId = userId;
    }

    public String getToken() { return token; }

    public String getUserId() { return userId; }

    public static void setCurrentAccessToken(AccessToken accessToken) { current = accessToken; }
}
