// Stand-in for the platform's config field check: returns null when valid, else the message.
package com.aldavio.configuration;

public interface IPropertyValidator {
    String validate(Config config);
}
