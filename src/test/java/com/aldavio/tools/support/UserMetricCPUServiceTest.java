/*
 * Checks that the CPU metric service takes its fetch mode from the application properties file and
 * rereads it on a clearCache map message, with no restart. Under NONE this user's "Aldavio" cell
 * reads "N/A"; once the file sets JMX for this user, the cell becomes a two-decimal percentage,
 * while "Top N" stays "N/A".
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.aldavio.plugin.applicationproperties.ApplicationProperties;
import com.aldavio.user.metrics.UserMetrics;
import com.aldavio.user.metrics.UserMetricsSource;
import com.indigo.main.TestPlatform;
import com.indigo.utils.properties.PropertyFile;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserMetricCPUServiceTest {

    @Test
    void clearCacheSwitchesTheWayTheCpuIsReadWithoutARestart(@TempDir File dir) throws Exception {
        TestPlatform.start();
        TestPlatform.serveRegistry();
        File properties = new File(dir, "application.properties");
        Files.write(properties.toPath(), "UserMetrics.FETCH_CPU_IMPL=NONE\n".getBytes());
        // Points the properties setting at the temporary file and clears the cache so the
        // service's first read sees NONE.
        PropertyFile.getInstance().setProperty(ApplicationProperties.FILE_SETTING, properties.getPath());
        ApplicationProperties.getInstance().clearCache();
        UserMetrics table = UserMetricsSource.getLocal().getUserMetrics();
        UserMetricCPUService service = new UserMetricCPUService();
        service.start();
        try {
            assertEquals("N/A", table.getValue(TestPlatform.USER, "Aldavio"));

            // Overwrites the file, so only the user-prefixed JMX entry remains for the reload to
            // find.
            Files.write(properties.toPath(), (TestPlatform.USER + ".UserMetrics.FETCH_CPU_IMPL=JMX\n").getBytes());
            Map<String, String> clearCache = new HashMap<String, String>();
            clearCache.put("source", "ApplicationProperties");
            clearCache.put("target", "ApplicationProperties");
            clearCache.put("value", "clearCache");
            service.handleObject(clearCache);
            // The switch lands asynchronously, so this polls up to 100 × 100 ms, about 10 s.
            for (int i = 0; i < 100 && "N/A".equals(table.getValue(TestPlatform.USER, "Aldavio")); i++) {
                Thread.sleep(100);
            }
            // Accepts a comma or a period as the decimal separator, so the check holds whichever
            // one the formatting uses.
            assertTrue(((String) table.getValue(TestPlatform.USER, "Aldavio")).matches("\\d+[.,]\\d\\d %"));
            assertEquals("N/A", table.getValue(TestPlatform.USER, "Top N"));
        } finally {
            service.stop();
            PropertyFile.getInstance().setProperty(ApplicationProperties.FILE_SETTING, null);
        }
    }
}
