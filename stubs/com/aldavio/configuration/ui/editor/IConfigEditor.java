// Stand-in for the platform's config field editor that follows changes of the other fields.
package com.aldavio.configuration.ui.editor;

public interface IConfigEditor {
    void onConfigChange(String configPath, Object newValue);
}
