package syvitec.selvolio.utility;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EngineVersionTest {
    private static String recent(String a, String b) {
        return Utility.Companion.getRecentEngineVersion(a, b);
    }

    @Test
    public void theNewerEngineWinsByMajorThenBuildThenDate() {
        assertEquals("5.1_1.2301", recent("5.0_9.2412", "5.1_1.2301"));
        assertEquals("5.0_4.0900", recent("5.0_3.1000", "5.0_4.0900"));
        assertEquals("5.0_3.2402", recent("5.0_3.2402", "5.0_3.2401"));
        assertEquals("5.0_3.2401", recent("", "5.0_3.2401"));
    }
}
