/*
 * Checks the rates a test result derives from its measured time, and that test types are found by
 * display name only.
 */
package com.aldavio.tools.support;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Date;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

class TestResultTest {

    @Test
    void ratesComeFromTheMeasuredTime() {
        TestResult result = TestResult.createInstance(TestType.CLIENT_BS, new Date(), 10, 500, TimeUnit.MILLISECONDS, 2000);
        // 2000 ms over 500 messages is 4 ms each, 500 messages in 2 s is 250 per second, and 250 ×
        // 10 × 8 gives 20000.
        assertEquals(4.0f, result.getTimeForEachMessage());
        assertEquals(250, result.getMsgsPerSec());
        assertEquals(20000, result.getSpeedInKbps());
        TestResult fast = TestResult.createInstance(TestType.CLIENT_BS, new Date(), 1, 1, TimeUnit.MICROSECONDS, 500);
        // 500 µs stays a fraction, 0.5 ms, so 1 × 8 / 0.0005 s gives 16000.
        assertEquals(0.5f, fast.getTotalTimeInMilliSeconds());
        assertEquals(16000, fast.getSpeedInKbps());
    }

    @Test
    void importedTestTypesMatchOnlyTheDisplayName() {
        assertEquals(TestType.BS_CLIENT, TestType.getTestType("BasketServer > Client (Download)"));
        assertNull(TestType.getTestType("BS_CLIENT"));
    }
}
