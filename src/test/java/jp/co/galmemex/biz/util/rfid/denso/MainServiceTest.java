package jp.co.galmemex.biz.util.rfid.denso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import jp.co.galmemex.biz.util.rfid.BuildConfig;
import jp.co.galmemex.biz.util.rfid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.reader.ReaderData;

/**
 * The handshake and calls by name, through MainService as the program's start joins it.
 */
@RunWith(RobolectricTestRunner.class)
public class MainServiceTest {
    private Host mHost;

    @Before
    public void setUp() {
        // A client newer than the service is served at the service's own version.
        mHost = new Host(ReaderData.defaults(), 5, "[true]");
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    @Test
    public void functionsAreRegisteredAtTheHandshakeByNameAndPrefix() {
        assertEquals(3, mHost.protocolVersion);
        assertEquals(BuildConfig.VERSION_NAME, mHost.call("getVersion"));
        assertEquals(BuildConfig.VERSION_NAME, mHost.call("intrinsic.getVersion"));
        assertTrue(mHost.error("intrinsic.getVersions").contains("intrinsic.getVersions"));
    }

    @Test
    public void omittedArgumentsTakeTheDeclaredDefaultsAndErrorsReachTheClient() {
        // getRadioChannel declares a default channel set in HighLevelApi, not in MidLevelApi.
        assertEquals(mHost.app.getString(R.string.ERR004), mHost.error("getRadioChannel"));
        assertTrue(mHost.error("intrinsic.getRadioChannel").contains("channelSet"));
    }
}
