// Stand-in for the platform's sign-in error codes.
package com.aldavio.exception;

public enum InvalidUserError {
    invalid_user_or_password_error
}
