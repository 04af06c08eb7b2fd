/*
 * These tests exercise MainService's connect and disconnect paths through Host: accept mode, dial
 * mode by name pattern or address, and an NFC touch. They also check the failures for an existing
 * connection, a timeout, a denied permission, no touch, and nothing to disconnect. Each test makes
 * its Host through host(), which keeps it for tearDown. Error messages must equal the resource
 * text exactly.
 */
package jp.co.galmemex.biz.util.rfid.denso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import jp.co.galmemex.biz.util.rfid.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.reader.ReaderData;

/**
 * The connection jobs, each run through MainService the way the program's start joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class ConnectionJobsTest {
    private Host mHost;

    private Host host(int protocolVersion) {
        mHost = new Host(ReaderData.defaults(), protocolVersion, "[]");
        return mHost;
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    private void assertError(int message, String name, Object... args) {
        assertEquals(mHost.app.getString(message), mHost.error(name, args));
    }

    private void assertState(String state) {
        assertNotNull(state, mHost.awaitEvent("DeviceStateChanged", 3000));
        // Checks the most recent recorded event, so this holds only while nothing was posted after
        // the awaited one.
        assertEquals("{\"state\":\"" + state + "\"}", mHost.events.get(mHost.events.size() - 1).detail);
    }

    @Test
    public void acceptModeConnectsWhenTheReaderConnectsToThePhone() {
        host(3).call("connect");
        assertState("Connected");
        // A second connect while connected gives ERR001.
        assertError(R.string.ERR001, "connect");
    }

    @Test
    public void dialModeConnectsTheBondedReaderByNameOrAddress() {
        host(3).call("connect", "Reader-.*", true);
        assertState("Connected");
        mHost.call("disconnect");
        assertState("Disconnected");
        mHost.call("intrinsic.connect", "00:11:22:AA:BB:CC", true);
        assertState("Connected");
    }

    @Test
    public void acceptModeWithoutAReaderTimesOut() {
        // Host never makes the reader connect, so connect waits without a reader and reports
        // ERR002.
        host(3).acceptConnect = false;
        assertError(R.string.ERR002, "connect");
    }

    @Test
    public void aDeniedPermissionRefusesTheConnection() {
        host(3).grantPermission = false;
        assertError(R.string.ERR012, "connect");
        // Closed by hand because host() replaces mHost, and tearDown closes only the last one.
        mHost.close();
        host(2).grantPermission = false;
        assertError(R.string.ERR012, "nfcConnect", 5000);
    }

    @Test
    public void nfcConnectsOnATouchAndReclaimsTheLastReaderWithout() {
        host(3).call("nfcConnect", 5000);
        assertState("Connected");
        mHost.call("disconnect");
        assertState("Disconnected");
        // With no touch, nfcConnect with true still connects, through the reader used last.
        mHost.touchNfc = false;
        mHost.call("nfcConnect", 5000, true);
        assertState("Connected");
    }

    @Test
    public void nfcWithoutATouchFails() {
        host(3).touchNfc = false;
        assertError(R.string.ERR003, "nfcConnect", 5000);
    }

    @Test
    public void disconnectAndALinkDropReportDisconnected() {
        host(3);
        // Before any connect, disconnect gives ERR004.
        assertError(R.string.ERR004, "disconnect");
        mHost.call("connect");
        assertState("Connected");
        // A dropped link is reported as Disconnected without a disconnect call, and a later
        // disconnect fails as before any connect.
        mHost.reader.dropLink();
        assertState("Disconnected");
        assertError(R.string.ERR004, "disconnect");
    }
}
