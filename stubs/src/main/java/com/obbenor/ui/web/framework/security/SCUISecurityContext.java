// Stand-in for the UI framework's security context: the logged-in user, kept in the HTTP session.
package com.obbenor.ui.web.framework.security;

public class SCUISecurityContext {

    private final String loginId;
    private final String username;
    private final boolean guestUser;

    public SCUISecurityContext(String loginId, String username, boolean guestUser) {
        this.loginId = loginId;
        this.username = username;
        this.guestUser = guestUser;
    }

    public String getLoginId() {
        return loginId;
    }

    public String getUsername() {
        return username;
    }

    public boolean isGuestUser() {
        return guestUser;
    }
}
