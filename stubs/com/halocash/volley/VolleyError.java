/*
 * Stand-in for the Volley fork's com.halocash.volley.VolleyError. It carries a real
 * com.android.volley.VolleyError on to the app's callbacks: same response, message and cause.
 */
package com.halocash.volley;

public class VolleyError extends com.android.volley.VolleyError {

    public VolleyError(com.android.volley.VolleyError error) {
        super(error.networkResponse);
        initCause(error);
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        return message == null && getCause() != null ? getCause().getMessage() : message;
    }
}
