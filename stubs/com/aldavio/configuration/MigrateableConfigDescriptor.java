// Stand-in for the platform's contract of a descriptor whose stored configs are migrated once at registration.
package com.aldavio.configuration;

import java.util.List;

public interface MigrateableConfigDescriptor {
    List<Config> getMigratedConfigList(List<ConfigDescription> configDescriptionList);

    boolean isMigrationDone();
}
