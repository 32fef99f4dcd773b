package configdescriptor;

import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * This descriptor creates place holders to list down system directories 
 * that are allowed to be shown on UI
 * so that users are restricted only on these directories while downloading any of the system logs
 * 
 *
 */

public class LogExtractionPrefsConfigDescriptor implements ConfigDescriptor
{

    /**
     * A root-level key with a single instance, so one set of directory lists applies.
     */
    public static final String CONFIG_DESC_KEY    										= "/Log Extraction Preferences";
    public static final String SERVER_SIDE_DIRECTORIES_PROPERTY_NAME  					= "ServerSideDirectories";
    public static final String CLIENT_SIDE_DIRECTORIES_PROPERTY_NAME  					= "ClientSideDirectories";
    
	@Override
	public List<ConfigDescription> getConfigDescriptions()
	{
		List<ConfigDescription> cds = new ArrayList<ConfigDescription>();
		cds.add(getLogExtPrefsConfigDescription());
		return cds;
	}

	private ConfigDescription getLogExtPrefsConfigDescription()
	{
		ConfigDescription cd = new ConfigDescription();
		cd.setKey(CONFIG_DESC_KEY);
		cd.setMultipleInstances(false);
		addChildConfigDescriptions(cd);
		return cd;
	}

	private void addChildConfigDescriptions(ConfigDescription cd)
	{
		// Both lists are plain strings with no default and no validator; the comma-separated
		// format is only stated in the help text and is not checked here.
		ConfigDescription serverCD = cd.addStringFieldConfigDescription(SERVER_SIDE_DIRECTORIES_PROPERTY_NAME);		
		serverCD.setDescription("Comma separated list of custom locations on server to download the files from.");
		
		ConfigDescription clientCD = cd.addStringFieldConfigDescription(CLIENT_SIDE_DIRECTORIES_PROPERTY_NAME);		
		clientCD.setDescription("Comma separated list of drive names where logs can be stored. These will be considered as the only valid drives to save the files to.");
		
	}

}
