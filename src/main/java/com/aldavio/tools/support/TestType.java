package com.aldavio.tools.support;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The TestType enum 
 */
public enum TestType
{
	CLIENT_BS("Client > BasketServer (Upload)"),
	BS_CLIENT("BasketServer > Client (Download)"),
	CLIENT_BS_CLIENT("Client > BasketServer > Client (RoundTrip)"),
	CLIENT_BS_AS_CLIENT("Client > BasketServer > AppServer > Client (RoundTrip)");
	

    /**
     * add the test types to a map.
     */
    private static final Map<String, TestType> testTypesMap = new LinkedHashMap<String, TestType>();
    /**
     * Runs after all constants exist, so values() is complete. The LinkedHashMap keeps declaration
     * order, and a duplicate display name would overwrite the earlier entry.
     */
    static
    {
        for (TestType testType : values())
        {
            testTypesMap.put(testType.getDisplayName(), testType);
        }
    }

    /**
     * The Display Name for the test type
     */
    private String displayName;

    TestType(String displayName)
    {
        this.displayName    = displayName;
    }

    public String getDisplayName()
    {
        return displayName;
    }

    /**
     * format for the toString() method
     *
     * @return A string in the format <code>displayName</code>
     */
    public String toString()
    {
        return getDisplayName();
    }

    /**
     * <p>
     * Resolves a TestType from its display name, e.g. "BasketServer > Client (Download)".
     * </p>
     *
     * @param displayName The test type to search for
     *
     * @return The resolved test type, or null if none has that display name
     */
    public static TestType getTestType(String displayName)
    {
        // Matching is exact and case-sensitive against getDisplayName().
        return testTypesMap.get(displayName);
    }
    
}
