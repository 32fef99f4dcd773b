package configdescriptor;

import com.indigo.utils.Log;
import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigDescriptor;
import com.aldavio.configuration.ConfigManagerFactory;
import com.aldavio.configuration.EditorProperty;
import com.aldavio.configuration.MigrateableConfigDescriptor;
import com.aldavio.configuration.ValueProvider;
import com.aldavio.configuration.ui.editor.IConfigEditor;
import com.aldavio.library.ui.editor.BooleanEditor;
import com.aldavio.services.generalizedlogger.GenericLoggerUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;

/**
 * 
 * Configuration Descriptor for registering Generic Logger in /SupportTools for controlling the generic logger functionality across usersessions. 
 * 
 *
 */
public class GeneralizedLoggerConfigDescriptor implements ConfigDescriptor, MigrateableConfigDescriptor
{

	/**
	 * The stored key is built from this display name, so renaming it moves the stored
	 * configuration to a new key.
	 */
	public static final String CONFIG_DESC_NAME = "Generic Logger Preferences";
	public static final String CONFIG_DESC_KEY = "/SupportTools/" + CONFIG_DESC_NAME;
	
	/**
	 * Property name for whether Generic Logger should turn on or not.
	 */
	public static final String KEY_TURN_ON_GENERIC_LOGGER = "TurnOnGenericLogger";

	/**
	 * Property name for period in seconds.
	 */
	public static final String KEY_PERIOD_IN_SEC = "PeriodInSecond";

	/**
	 * Property name for logging per basket information.This information will be collected from AldavioObjects_Info.
	 */
	public static final String KEY_LOG_INFO_PER_BASKET = "LogInfoPerBasket";

	/**
	 * Property name for logging tasks information.
	 */
	public static final String KEY_LOG_TASKS = "LogTasksConfiguration";

	/**
	 * Property name for storing log file path.
	 */
	public static final String KEY_FILE_PATH = "FilePath";

	/**
	 * Property name for indicating whether the logs should go into given file or in aldavio logs.
	 */
	public static final String KEY_LOG_IN_CUSTOM_FILE = "LogInCustomFile";

	/**
	 * Property name for indicating whether the file path given by user is relative to pwRoot directory or not.
	 */
	public static final String KEY_CUSTOM_PATH_RELATIVE_TO_PW_ROOT = "FilePathRelativeToPWRoot";

	/**
	 * Category name for generic logger preferences.
	 */
	private static final String CATEGORY_GENERAL = "Generalized Logger Preferences";

	/**
	 * Category name for output file path preferences.
	 */
	private static final String CATEGORY_OUTPUT_PATH = "Output File Path Preferences";

	private static final String MIGRATION_DONE_KEY			= "MIGRATION_DONE";
	
	private static final String CLASS_NAME = GeneralizedLoggerConfigDescriptor.class.getName();
	
	/**
	 * Filled during addChildConfigDescriptions; the same list object is passed as both list
	 * arguments of the task check box list.
	 */
	private List<LoggerTaskNames> loggerTaskNames = new ArrayList<LoggerTaskNames>();


	/**
	 * toString returns the label, but the editor and migration code compare constants, so stored
	 * task lists must hold these enum values, not label strings.
	 */
	public enum LoggerTaskNames {
		Ticket_Info("Outbound/Inbound Tickets Information"),
		AldavioObjects_Info("Aldavio Objects Information"),
	    Memory_Info("Memory Information"),
		CPU_Info("CPU Information"),
	    PermGen_Info("Perm gen memory Information"),
		Metaspace_Info("Metaspace memory Information");
	    private final String name;

	    private LoggerTaskNames(String s) {
	      name = s;
	    }

	    /**
	     * Returns the label field; Enum.name() still returns the constant name such as
	     * Memory_Info.
	     */
	    public String toString() {
	      return name;
	    }
	}

	/**
	 * Get the config description for creating generic logger preferences.
	 */
	public List<ConfigDescription> getConfigDescriptions()
	{
		List<ConfigDescription> cds = new ArrayList<ConfigDescription>();
		cds.add(getGenericLoggerPrefsConfigDescription());
		return cds;
	}

	/**
	 * Create config description for generic logger preferences
	 */
	private ConfigDescription getGenericLoggerPrefsConfigDescription()
	{
		ConfigDescription cd = new ConfigDescription();
		cd.setKey(CONFIG_DESC_KEY);
		cd.setMultipleInstances(false);
		addChildConfigDescriptions(cd);
		return cd;
	}

	/**
	 * Add all the required properties which can be changed.
	 */
	private void addChildConfigDescriptions(ConfigDescription cd)
	{

		// Logging is on by default, and the help text says it applies to every user session.
		cd.addBooleanConfigDescription(KEY_TURN_ON_GENERIC_LOGGER, "Turn on Generalized Logger ? ", true, "Select checkbox to turn on Generalized logger. This change effects all users.", CATEGORY_GENERAL, false);
		
		// Defaults to 60 seconds; no validator is attached here, unlike the JMX statistics period.
		ConfigDescription periodInSecondCd = cd.addLongFieldConfigDescription(KEY_PERIOD_IN_SEC, (long) 60);
		periodInSecondCd.setDescription("Time period in seconds between each logging");
		periodInSecondCd.setDisplayName("Time period in seconds");
		periodInSecondCd.setCategory(CATEGORY_GENERAL);

		ConfigDescription logInfoPerBasketCd = new ConfigDescription();
		logInfoPerBasketCd.setKey(KEY_LOG_INFO_PER_BASKET);
		logInfoPerBasketCd.setType(Boolean.class);
		logInfoPerBasketCd.setCategory(CATEGORY_GENERAL);
		logInfoPerBasketCd.setDescription("Select checkbox if info per basket should be logged. This field is disabled for user edits if Aldavio Objects Information servce is not configured to be logged.");
		logInfoPerBasketCd.setDisplayName("Log information per basket");
		// The editor is referenced by its binary class name, with '$' for the nested class, so
		// renaming or moving PerBasketBooleanEditor must update this string.
		EditorProperty editorProperty = new EditorProperty("configdescriptor.GeneralizedLoggerConfigDescriptor$PerBasketBooleanEditor");
		logInfoPerBasketCd.setEditorProperty(editorProperty);
		cd.addChild(logInfoPerBasketCd);
		

		// Every task except PermGen_Info is offered; Metaspace_Info stays in the list.
		loggerTaskNames.addAll(Arrays.asList(LoggerTaskNames.values()));
		loggerTaskNames.remove(LoggerTaskNames.PermGen_Info);		
		ConfigDescription logTasksConfigCd = cd.addCheckBoxListComboBoxConfigDescription(KEY_LOG_TASKS, loggerTaskNames, loggerTaskNames, CATEGORY_GENERAL, "Select tasks to be logged by generic logger service", false, true);
		logTasksConfigCd.setDisplayName("Services to be logged");

		ConfigDescription logInFile = cd.addBooleanConfigDescription(KEY_LOG_IN_CUSTOM_FILE, "Log to an external file?", false, "Select checkbox if logs should go into a file other than aldavio logs", CATEGORY_OUTPUT_PATH, false);
		ConfigDescription filePathRelToRoot = cd.addBooleanConfigDescription(KEY_CUSTOM_PATH_RELATIVE_TO_PW_ROOT, "Is given file path relative to aldavio root directory?", true, "Select checkbox if output file path given is relative to aldavio root directory", CATEGORY_OUTPUT_PATH, false);

		// Suggests one output path; a new list is built on each call and its order is kept as
		// given.
		ValueProvider valueProvider = new ValueProvider() {
			private static final long serialVersionUID = 1L;

			public List<?> getValue() {
				List<String> values = new ArrayList<String>();
				values.add("/data/logs/genericlogger");
				return values;
			}
			
			public boolean isSortable() {
				return false;
			}
		};
		ConfigDescription filePathCd = cd.addComboBoxFieldDescription(KEY_FILE_PATH, valueProvider, String.class, CATEGORY_OUTPUT_PATH, "Log output file path", false, true);
		filePathCd.setDisplayName("Output log file path");

		// The dependency is keyed by the string "true", so the path-relative flag and the file
		// path are tied to the custom-file check box being checked.
		Map<String, List<ConfigDescription>> booleanDepMap = new HashMap<String, List<ConfigDescription>>();
		List<ConfigDescription> booleanDependentCds = new ArrayList<ConfigDescription>();
		booleanDependentCds.add(filePathRelToRoot);
		booleanDependentCds.add(filePathCd);
		booleanDepMap.put("true", booleanDependentCds);
		logInFile.setDependencies(booleanDepMap);
	}

	/**
	 * Editor for the per basket flag; editable only while Aldavio Objects Information is among the logged tasks.
	 */
	public static class PerBasketBooleanEditor extends BooleanEditor implements IConfigEditor
	{
		/**
		 * Reacts only to changes of the task list. The per-basket flag stays editable only while
		 * AldavioObjects_Info is selected.
		 */
		public void onConfigChange(String configPath,Object newValue) {
			if (configPath.equals(KEY_LOG_TASKS) && newValue instanceof List) {
				List values = (List) newValue;
				JCheckBox editorComponent = (JCheckBox) getEditorComponent();
				if(values.contains(LoggerTaskNames.AldavioObjects_Info)) {
					setEditable(true);
				}
				else {
					// The flag is cleared before locking, so it cannot stay checked while its
					// source task is off.
					editorComponent.setSelected(false);
					setEditable(false);
				}
			}
		}
		
		@Override
		public void set(Object value) {
			// Applies the value first and then locks the editor if the stored task list lacks
			// AldavioObjects_Info. This method never unlocks the editor, and it returns early
			// when the preferences or the task list are not stored.
			super.set(value);
			Config genericPrefsConfig = GenericLoggerUtils.getPreferencesConfig();
			if(genericPrefsConfig == null) {
				return;
			}
			Config logTasksConfig = genericPrefsConfig.getChild(KEY_LOG_TASKS);
			if(logTasksConfig == null) {
				return;
			}
			List logTasks = (List) logTasksConfig.getValue();

			if(!logTasks.contains(LoggerTaskNames.AldavioObjects_Info))
				setEditable(false);
		}		
	}
	
	@Override
	public List<Config> getMigratedConfigList(List<ConfigDescription> configDescriptionList) {

		final String METHOD_NAME					= "getMigratedConfigList";
		boolean metaspaceFound = false;
	
		List<Config>	configs						= new ArrayList<Config>();
		
		Config singleConfig = null;
	
		try {
			// If nothing is stored yet, the result is an empty list and nothing is migrated.
			singleConfig = ConfigManagerFactory.getInstance().getConfigManager().loadSingleInstanceConfig(CONFIG_DESC_KEY);
			if (singleConfig == null) {
				return configs;
			}
			Config logTasksConfig = singleConfig.getChild(KEY_LOG_TASKS);
			if (logTasksConfig != null) {
				// The stored list is changed in place. A value that is not an ArrayList throws,
				// and the catch below then returns an empty list.
				ArrayList<LoggerTaskNames> values = (ArrayList<LoggerTaskNames>) logTasksConfig.getValue();
				for (LoggerTaskNames value : values) {
					// This compares the label fields case-insensitively, not the constant names.
					if (LoggerTaskNames.Metaspace_Info.name.equalsIgnoreCase(value.name)) {
						metaspaceFound = true;
						break;
					}
				}
				if (!metaspaceFound) {
					values.add(LoggerTaskNames.Metaspace_Info);
				}
				// The done flag is written only when a task list exists, but the config is
				// returned either way.
				singleConfig.addAttribute(MIGRATION_DONE_KEY,true);
			}
			
			configs.add(singleConfig);
		} catch (Exception e ) {
			// configs is filled only as the last step, so any failure yields an empty list.
			Log.error(CLASS_NAME, METHOD_NAME, "Unable to getMigratedConfigLists, Reason : ", e);
		}
			
		
		return configs;
	}

	@Override
	public boolean isMigrationDone() {
		// Returns false when the config is absent, the flag is missing or not a Boolean, or
		// loading fails.
		final String METHOD_NAME					= "isMigrationDone";
		boolean	isMigrationDone = false;
		try {
		Config singleConfig = ConfigManagerFactory.getInstance().getConfigManager().loadSingleInstanceConfig(CONFIG_DESC_KEY);
		if (singleConfig == null) {
			Log.debug(CLASS_NAME, "isMigrationDone", "Could not find config in DB with key : " + CONFIG_DESC_KEY);
		} else {
			Object value = singleConfig.getAttribute(MIGRATION_DONE_KEY);
			if(value instanceof Boolean){
				isMigrationDone = (Boolean) value;
			}
		}
		} catch (Exception e) {
			Log.error(CLASS_NAME, METHOD_NAME, "Migration is not done for GeneralizedConfigDescriptor, Reason : ", e);
		}
		return isMigrationDone;
	}
}
