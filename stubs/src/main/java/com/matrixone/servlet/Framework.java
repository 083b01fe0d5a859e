// Stand-in for the PLM platform's sign-in (com.matrixone.servlet). Sign-in is not rebuilt: the user name is
// taken from the request's HTTP Basic Authorization header and no password is checked; a request without
// that header is not signed in. A signed-in request's session holds the user.
package com.matrixone.servlet;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpSession;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import matrix.db.Context;

public final class Framework
{
    private static final String USER = "Framework.user";

    private Framework() {}

    public static boolean isLoggedIn(HttpServletRequest request)
    {
        String authorization = request.getHeader("Authorization");
        if (authorization == null || !authorization.regionMatches(true, 0, "Basic ", 0, 6)) {
            return false;
        }
        String credentials;
        try {
            credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return false;
        }
        String user = credentials.split(":", 2)[0];
        if (user.isEmpty()) {
            return false;
        }
        request.getSession(true).setAttribute(USER, user);
        return true;
    }

    /** The database Context of the session's user, or null when the session has none. */
    public static Context getContext(HttpSession session, String auditInfo)
    {
        Object user = session == null ? null : session.getAttribute(USER);
        return user == null ? null : new Context((String) user);
    }
}
