package com.aldavio.tools.support;

import java.io.Serializable;

/**
 * Request data that carries, with the real payload, whether the admin overrides the remote user's permission.
 */
public class AdminRequestObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private final boolean adminOverride;

    private final Object userObject;

    public AdminRequestObject(boolean adminOverride, Object userObject) {
        this.adminOverride = adminOverride;
        this.userObject = userObject;
    }

    public boolean isAdminOverride() {
        return adminOverride;
    }

    public Object getUserObject() {
        return userObject;
    }
}
