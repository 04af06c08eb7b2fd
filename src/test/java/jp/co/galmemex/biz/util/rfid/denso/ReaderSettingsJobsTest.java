/*
 * Checks the reader's settings and device jobs by calling each by name through a Host and
 * comparing the result, or the error text, with what the reader should report. Most tests use
 * connected, which builds the Host at protocol 3 with empty hello params, connects, and waits for
 * DeviceStateChanged. The range test builds the Host itself so it can first call while
 * disconnected. Every test shares the mHost field, which tearDown closes.
 */
package jp.co.galmemex.biz.util.rfid.denso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jp.co.galmemex.biz.util.rfid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.reader.ReaderData;

/**
 * The reader's settings and device jobs, each run through MainService the way the program's start
 * joins it. The stand-in reports an SP2 model, so the wider Q, link-profile and channel-set ranges apply.
 */
@RunWith(RobolectricTestRunner.class)
public class ReaderSettingsJobsTest {
    private Host mHost;

    /**
     * Stores the new Host in mHost before connecting, so the helpers and tearDown see it, and
     * returns it so a test can chain its first call.
     */
    private Host connected(ReaderData data) {
        mHost = new Host(data, 3, "[]");
        connect();
        return mHost;
    }

    private void connect() {
        mHost.call("connect");
        // The assertNotNull fails the test when no DeviceStateChanged event comes back in the
        // wait, so no later call runs against a reader that never connected.
        assertNotNull(mHost.awaitEvent("DeviceStateChanged", 3000));
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    /**
     * Compares the client's error text with the app's own string resource, so the check follows
     * the wording kept in the resources.
     */
    private void assertError(int message, String name, Object... args) {
        assertEquals(mHost.app.getString(message), mHost.error(name, args));
    }

    /** Sets value through name and reads it back through getter. */
    private void assertSetGet(String name, Object value, String getter, Object... getterArgs) {
        mHost.call(name, value);
        // The setter's name is the assertion message, so a failure names the setting whose value
        // came back changed.
        assertEquals(name, value, mHost.call(getter, getterArgs));
    }

    @Test
    public void rfSettingsReadBackWhatWasSet() {
        connected(ReaderData.defaults()).call("setRadioChannel", 5, 0);
        assertEquals(5, mHost.call("getRadioChannel", 0));
        mHost.call("setRadioChannel", 2, 1);
        assertEquals(2, mHost.call("getRadioChannel", 1));
        // With no argument the declared default channel set applies: it reads 5, the value set on
        // set 0, not the 2 on set 1.
        assertEquals(5, mHost.call("getRadioChannel"));
        assertSetGet("setRadioPower", 20, "getRadioPower");
        assertSetGet("setQValue", 12, "getQValue");
        assertSetGet("setSessionFlag", 2, "getSessionFlag");
        assertSetGet("setPolarization", 1, "getPolarization");
        assertSetGet("setLinkProfile", 6, "getLinkProfile");
        assertSetGet("setPowerSaveExt", 2, "getPowerSaveExt");
        assertSetGet("setAutoLinkProfile", 2, "getAutoLinkProfile");
    }

    @Test
    public void rfSettingsRefuseOutOfRangeValuesAndADisconnectedReader() {
        mHost = new Host(ReaderData.defaults(), 3, "[]");
        // Refused with ERR004 because the reader is not connected yet; 20 itself is a valid power,
        // as the first test shows.
        assertError(R.string.ERR004, "setRadioPower", 20);
        connect();
        assertError(R.string.ERR005, "setRadioPower", 31);
        // Link profile 5 exists only on other models; channel set 2 holds at most 3.
        assertError(R.string.ERR005, "setLinkProfile", 5);
        assertError(R.string.ERR005, "setRadioChannel", 4, 1);
        // Still 30, so neither the 20 sent while disconnected nor the refused 31 changed the
        // power.
        assertEquals(30, mHost.call("getRadioPower"));
    }

    @Test
    public void buzzerVolumeAndBatteryLevel() {
        ReaderData data = ReaderData.defaults();
        data.battery = 2;
        connected(data).call("setBuzzerVolume", 50);
        assertEquals(34, mHost.call("getBuzzerVolume"));
        mHost.call("setBuzzerVolume", 10);
        assertEquals(0, mHost.call("getBuzzerVolume"));
        // Battery 2 is the band under 40 % in ReaderData's format, and getBatteryLevel reports it
        // as 40.
        assertEquals(40, mHost.call("getBatteryLevel"));
    }

    @Test
    public void triggerPressAndReleasePostTriggerChanged() {
        connected(ReaderData.defaults()).reader.press();
        assertEquals("{\"pressed\":1}", mHost.awaitEvent("TriggerChanged", 3000).detail);
        mHost.reader.release();
        assertEquals("{\"pressed\":0}", mHost.awaitEvent("TriggerChanged", 3000).detail);
    }

    @Test
    public void theExtensionLogIsWrittenOnlyWhenTheSettingsFileAsksAndKeepsTheNewestFiles() throws IOException {
        // A first connect and disconnect with no settings file in Documents must leave no logs
        // folder, which shows the log is off unless asked for.
        connected(ReaderData.defaults()).call("disconnect");
        assertNotNull(mHost.awaitEvent("DeviceStateChanged", 3000));
        File documents = mHost.app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        File logs = new File(documents, "logs");
        assertFalse(logs.exists());

        // RfidExtensionLog:1 turns the log on, and LogFileCountMax:3 caps how many log files are
        // kept.
        Files.write(new File(documents, "RFIDExtensionSP1.ini").toPath(),
                "RfidExtensionLog:1\nLogFileCountMax:3\n".getBytes(StandardCharsets.US_ASCII));
        // Four older logs, one more than the cap; each name carries a timestamp, so name order is
        // age order.
        String[] old = {"log_20240105_120000_000.log", "log_20240301_120000_000.log",
                "log_20240502_120000_000.log", "log_20240720_120000_000.log"};
        logs.mkdirs();
        for (String name : old) {
            assertTrue(new File(logs, name).createNewFile());
        }
        // Reconnecting reads the settings file, starts a new log and prunes the folder down to the
        // cap.
        connect();
        // LogFileCountMax 3: the two newest old files stay beside the new one.
        String[] kept = logs.list();
        // Sorting by name puts the two kept old files first and the new log, whose timestamp is
        // later, last at kept[2].
        Arrays.sort(kept);
        assertEquals(3, kept.length);
        assertArrayEquals(new String[]{old[2], old[3]}, Arrays.copyOf(kept, 2));
        String log = new String(Files.readAllBytes(new File(logs, kept[2]).toPath()), StandardCharsets.UTF_8);
        // The new log already holds the connect_master:claim entry, so it is written during the
        // connect itself.
        assertTrue(log, log.contains("connect_master:claim"));
    }
}
