/*
 * Logs in as "u2" and feeds admin maps to ShutDownHandlerService. Through its private timerTask
 * field, it checks that an exit is scheduled only when the source is "UserMetricsAlgorithm" and
 * the user ids include u2. A later "cancel" for u2 must clear it. Each map carries the same
 * target, initiator and message and differs only in source, method and user ids.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.indigo.sahara.communicator.ZConnection;
import com.indigo.zclasses.UserProfile;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ShutDownHandlerServiceTest {

    @Test
    void onlyTheChosenUserSchedulesAndCancelsTheExit() throws Exception {
        ZConnection.getInstance().login(UserProfile.login("u2", null));
        ShutDownHandlerService service = new ShutDownHandlerService();
        service.start();
        try {
            // Only u1 and u3 are named, so the logged-in u2 schedules nothing.
            service.handleObject(adminMap("UserMetricsAlgorithm", "shutdown10", "u1", "u3"));
            assertNull(pendingExit(service));
            // The right user, but another source, is ignored.
            service.handleObject(adminMap("OtherAlgorithm", "shutdown10", "u2"));
            assertNull(pendingExit(service));
            // The right source with u2 among the ids schedules the exit.
            service.handleObject(adminMap("UserMetricsAlgorithm", "shutdown10", "u1", "u2"));
            assertNotNull(pendingExit(service));
            // Sent after an exit is pending, so it shows that cancelling removes it.
            service.handleObject(adminMap("UserMetricsAlgorithm", "cancel", "u2"));
            assertNull(pendingExit(service));
        } finally {
            service.stop();
        }
    }

    private static Map<String, Object> adminMap(String source, String method, String... userIds) {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("source", source);
        map.put("target", "UserMetricsMonitorAlgorithm");
        map.put("userids", userIds);
        map.put("initiator", "admin");
        map.put("method", method);
        map.put("message", "Test message");
        return map;
    }

    /**
     * A non-null timerTask is what counts as a pending exit.
     */
    private static Object pendingExit(ShutDownHandlerService service) throws Exception {
        Field field = ShutDownHandlerService.class.getDeclaredField("timerTask");
        field.setAccessible(true);
        return field.get(service);
    }
}
