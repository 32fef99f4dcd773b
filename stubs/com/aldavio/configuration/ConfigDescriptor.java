// Stand-in for the platform's config plug-in contract: a class that describes configs to register.
package com.aldavio.configuration;

import java.io.Serializable;
import java.util.List;

public interface ConfigDescriptor extends Serializable {
    List<ConfigDescription> getConfigDescriptions();
}
