// Stand-in for the platform's failed sign-in exception.
package com.indigo.utils.properties;

import com.aldavio.exception.InvalidUserError;

public class InvalidUserException extends Exception {
    private static final long serialVersionUID = 1L;

    public InvalidUserException(InvalidUserError error) { super(error.name()); }
}
