/*
 * Checks two static members of GetVersionCode under Robolectric. main must print one fixed string
 * followed by the line separator and nothing more, and getAbi must equal the first entry of
 * Build.SUPPORTED_ABIS.
 */
package air.com.galrovex.PFGrassRoots;

import static org.junit.Assert.assertEquals;

import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GetVersionCodeTest {
    @Test
    public void mainPrintsTheAirBuildVersionAlone() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            // stdout is restored even when main throws, so later tests still print to the console.
            System.setOut(out);
        }
        assertEquals("33.0.2.338" + System.lineSeparator(), printed.toString());
    }

    @Test
    public void getAbiIsThePrimarySupportedAbi() {
        assertEquals(Build.SUPPORTED_ABIS[0], GetVersionCode.getAbi());
    }
}
