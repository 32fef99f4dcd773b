// Stand-in for the platform's process identity: which kind of process this JVM plays, from the PROCESS_CODE setting.
package com.aldavio.base;

import com.indigo.utils.properties.PropertyFile;

public class AldavioProcess {
    public enum ProcessCode {
        BASKET_SERVER("Basket Server"), CLIENT("Client"), FACELESS_CLIENT("Faceless Client"), STRATEGY_SERVER("Strategy Server");
        private final String description;
        ProcessCode(String description) { this.description = description; }
        public String getDescription() { return description; }
    }

    private static final AldavioProcess INSTANCE = new AldavioProcess();

    public static AldavioProcess getInstance() { return INSTANCE; }

    public ProcessCode getProcessCode() {
        return ProcessCode.valueOf(PropertyFile.getInstance().getProperty("PROCESS_CODE", ProcessCode.CLIENT.name()));
    }

    public boolean isBasketServer() { return getProcessCode() == ProcessCode.BASKET_SERVER; }
    public boolean isClient() { return getProcessCode() == ProcessCode.CLIENT; }
    public boolean isFaceLessClient() { return getProcessCode() == ProcessCode.FACELESS_CLIENT; }
    public boolean isStrategyServer() { return getProcessCode() == ProcessCode.STRATEGY_SERVER; }
}
