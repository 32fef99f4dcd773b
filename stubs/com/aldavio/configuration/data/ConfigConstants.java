// Stand-in for the platform's names of configurable process properties.
package com.aldavio.configuration.data;

public class ConfigConstants {
    public enum CONFIGURABLE_PROPERTY {
        JAVA_NAMING_PROVIDER_URL("java.naming.provider.url");

        private final String value;

        CONFIGURABLE_PROPERTY(String value) { this.value = value; }

        public String getValue() { return value; }
    }
}
