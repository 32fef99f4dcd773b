package configdescriptor;

import com.aldavio.configuration.Config;
import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigDescriptor;
import com.aldavio.configuration.IPropertyValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Configuration Descriptor for registering Performance Stats Mbean in /SupportTools for controlling.
 * 
 *
 */
public class PerformanceStatsConfigDescriptor implements ConfigDescriptor
{

	/**
	 * The stored key is built from this display name, so renaming it moves the stored
	 * configuration.
	 */
	public static final String CONFIG_DESC_NAME = "JMX Statistics Tool";
	public static final String CONFIG_DESC_KEY = "/SupportTools/" + CONFIG_DESC_NAME;	
	/**
	 * Property name for whether JMX statistics gathering should turn on or not.
	 */
	public static final String KEY_TURN_ON_PERFSTATS_MBEAN = "Turn on JMX Statistics gathering";

	/**
	 * Property name for period in seconds.
	 */
	public static final String KEY_PERIOD_IN_SEC = "Time Period in seconds";

	

	/**
	 * Category name for JMX statistics preferences.
	 */
	private static final String CATEGORY_PERFSTATS = "JMX Statistics Preferences";

	/**
	 * Get the config description for creating JMX statistics preferences.
	 */
	public List<ConfigDescription> getConfigDescriptions()
	{
		List<ConfigDescription> cds = new ArrayList<ConfigDescription>();
		cds.add(getPerfStatsConfigDescription());
		return cds;
	}

	/**
	 * Create config description for performance stats.
	 */
	private ConfigDescription getPerfStatsConfigDescription()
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

		// Gathering is on by default.
		cd.addBooleanConfigDescription(KEY_TURN_ON_PERFSTATS_MBEAN, "Turn on JMX Statistics gathering ", true, "Select checkbox to turn on perf stats MBean.", CATEGORY_PERFSTATS, false);
		ConfigDescription periodInSecondCd = new ConfigDescription();
		periodInSecondCd.setKey(KEY_PERIOD_IN_SEC);
		periodInSecondCd.setType(Long.class);
		// The default of 60 passes the validator below.
		periodInSecondCd.setDefaultValue(Long.valueOf(60));
		periodInSecondCd.setDescription("Controls how frequently we should update the statistics values");
		periodInSecondCd.setDisplayName("Time period in seconds");
		periodInSecondCd.setCategory(CATEGORY_PERFSTATS);
        periodInSecondCd.setPropertyValidator(new IPropertyValidator()
        {
            @Override
            public String validate(Config config)
            {
                // Returning null means the value is valid. A missing value or one of zero or less
                // is rejected with the message, so the period is always at least 1 second.
                Long rate = config.getLongValue();
                if(rate != null && rate > 0)
                {
                    return null;
                }
                return "Time Period should be greater than zero";
            }
        });
		cd.addChild(periodInSecondCd);
		
	}
}
