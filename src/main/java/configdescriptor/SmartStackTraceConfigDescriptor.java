/*
 * Builds a single configuration description for the Smart Stack Trace utility: one non-repeating
 * parent typed as SmartStackTraceConfig. Its children are generated from the
 * SmartStackTraceConstants.Properties constants. getConfigDescriptions creates the parent,
 * getProperties wraps it in a list, and getDeadlockProperties fills it with children.
 */
package configdescriptor;

import com.aldavio.configuration.ConfigDescription;
import com.aldavio.configuration.ConfigDescriptor;
import com.aldavio.tools.support.threaddump.SmartStackTraceConfig;
import com.aldavio.tools.support.threaddump.SmartStackTraceConstants;

import java.util.LinkedList;
import java.util.List;

public class SmartStackTraceConfigDescriptor implements ConfigDescriptor
{

    private static final long serialVersionUID = 1L;

    @Override
	public List<ConfigDescription> getConfigDescriptions() 
    {
		ConfigDescription parent = new ConfigDescription();
	    parent.setKey("/Products/Utilities/Smart Stack Trace");
	    parent.setMultipleInstances(false);
	    parent.setType(SmartStackTraceConfig.class);            
        // The returned list always holds exactly one element, this same parent object with its
        // children attached.
        return getProperties(parent);        
	}
	
	private List<ConfigDescription> getProperties(ConfigDescription parent)
    {
        List<ConfigDescription> configDescList = new LinkedList<ConfigDescription>();                    
        configDescList.add(getDeadlockProperties(parent));
        return configDescList;
	}


	/**
	 * Mutates and returns the parent it is given, adding one child per enum constant in
	 * declaration order, so a new constant becomes a new property with no change here.
	 */
	private ConfigDescription getDeadlockProperties(ConfigDescription parent)
    {
    	for(SmartStackTraceConstants.Properties property :  SmartStackTraceConstants.Properties.values() ) {		    	
	    	ConfigDescription cd = new ConfigDescription(); 
	    	cd.setKey(property.getKey());
	    	cd.setType(property.getType());
	    	cd.setDisplayName(property.getDisplayName());
			cd.setCategory(property.getCategory());
	    	cd.setDescription(property.getDescription());
	    	cd.setDefaultValue(property.getDefaultValue());
	    	cd.setVariableName(property.getVariableName());
	    	cd.setRequired(property.isRequired());
	    	parent.addChild(cd);
    	}
    	
        return parent;
    }

}
