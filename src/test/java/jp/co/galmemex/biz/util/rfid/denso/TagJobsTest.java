/*
 * Runs the tag jobs through the Host against the three tags of ReaderData.defaults(), checking the
 * ReadTag events they post and the errors they return. setUp connects before each test and
 * tearDown closes the Host. Reading jobs go through reads, which keeps only the ReadTag events a
 * job posted between its start and stopAccessTag. byEpc then keeps one event per EPC, so tests
 * compare sets of EPCs and the fields of single reads. Write, lock and kill calls are checked by
 * reading back or through the reader's own tag state.
 */
package jp.co.galmemex.biz.util.rfid.denso;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v3.ExternalServiceClient.Event;
import jp.co.galmemex.biz.util.rfid.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.reader.ReaderData;

/**
 * The tag jobs, each run through MainService the way the program's start joins it, against the
 * stand-in's default tags.
 */
@RunWith(RobolectricTestRunner.class)
public class TagJobsTest {
    /**
     * An SGTIN-96 EPC: header 0x30, filter 3, partition 5, company prefix 0614141, item reference
     * 812345, serial 6789, the same value SGTIN96TagTest decodes.
     */
    private static final String SGTIN = "3074257BF7194E4000001A85";
    /** Access password 12345678, kill password 87654321. */
    private static final String SECURED = "E20000000000000000000002";
    /**
     * A tag whose line in the defaults sets no passwords and no USER bank.
     */
    private static final String PLAIN = "E20000000000000000000003";

    private Host mHost;

    @Before
    public void setUp() {
        mHost = new Host(ReaderData.defaults(), 3, "[]");
        // Reader-A matches the name in ReaderData.defaults().
        mHost.call("connect", "Reader-A", true);
        assertNotNull(mHost.awaitEvent("DeviceStateChanged", 3000));
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    private void assertError(int message, String name, Object... args) {
        assertEquals(mHost.app.getString(message), mHost.error(name, args));
    }

    /** Starts reading with the call, lets ms pass, stops, and returns the ReadTag events meanwhile. */
    private List<JSONObject> reads(long ms, String name, Object... args) throws JSONException {
        // Events from before the call are skipped, so only this job's ReadTag events count, even
        // though mHost.events keeps growing across calls.
        int from = mHost.events.size();
        mHost.call(name, args);
        mHost.idle(ms);
        mHost.call("stopAccessTag");
        // A short idle after stopping lets events still in flight reach mHost.events before the
        // slice is taken.
        mHost.idle(100);
        List<JSONObject> reads = new ArrayList<>();
        for (Event e : mHost.events.subList(from, mHost.events.size())) {
            if (e.name.equals("ReadTag")) {
                reads.add(new JSONObject(e.detail));
            }
        }
        return reads;
    }

    /** Each EPC read, with its last event. */
    private static Map<String, JSONObject> byEpc(List<JSONObject> reads) throws JSONException {
        Map<String, JSONObject> map = new HashMap<>();
        for (JSONObject read : reads) {
            // A later read of the same EPC replaces the earlier one, so each value is that EPC's
            // last event; an empty list gives an empty map.
            map.put(read.getString("epc"), read);
        }
        return map;
    }

    private static Set<String> epcs(String... epcs) {
        return new HashSet<>(Arrays.asList(epcs));
    }

    @Test
    public void inventoryPostsEachTagDecodedAsAsked() throws JSONException {
        Map<String, JSONObject> tags = byEpc(reads(300, "inventoryTag"));
        assertEquals(epcs(SGTIN, SECURED, PLAIN), tags.keySet());
        // The defaults give -52.5, which ReaderData keeps in tenths as Math.round(-525.0) = -525;
        // the event carries -52, and -61 for SECURED's -61.0.
        assertEquals(-52, tags.get(SGTIN).getDouble("rssi"), 0);
        assertEquals(-61, tags.get(SECURED).getDouble("rssi"), 0);
        // Decoding is off until setTagDecode, so no SGTIN fields are added.
        assertFalse(tags.get(SGTIN).has("companyPrefix"));

        mHost.call("setTagDecode", true);
        mHost.call("setDecodeTagEPC", 0xF001);
        tags = byEpc(reads(300, "inventoryTag"));
        JSONObject sgtin = tags.get(SGTIN);
        assertEquals(3, sgtin.getInt("filter"));
        assertEquals(5, sgtin.getInt("partition"));
        assertEquals("0614141", sgtin.getString("companyPrefix"));
        assertEquals("812345", sgtin.getString("itemReference"));
        assertEquals(6789, sgtin.getLong("serial"));
        assertEquals("0t%{XXN@XXXX", sgtin.getString("decodedata"));
        // SECURED's header byte is E2, not the SGTIN-96 header 0x30, so it gets no decoded fields.
        assertFalse(tags.get(SECURED).has("companyPrefix"));
    }

    @Test
    public void tagAccessOncePostsEachEpcOnceUntilTheListIsCleared() throws JSONException {
        assertFalse((Boolean) mHost.call("isUseTagAccessOnceByApplication"));
        mHost.call("setUseTagAccessOnceByApplication", true);
        assertTrue((Boolean) mHost.call("isUseTagAccessOnceByApplication"));
        // All three tags post once in the first read; the second posts nothing because each EPC is
        // already in the access list.
        assertEquals(3, reads(600, "inventoryTag").size());
        assertEquals(0, reads(300, "inventoryTag").size());
        // Clearing the list lets each EPC post once again.
        mHost.call("clearAccessTagList");
        assertEquals(3, reads(300, "inventoryTag").size());

        mHost.call("setUseTagAccessOnceByApplication", false);
        assertFalse((Boolean) mHost.call("isTagAccessOnce"));
        mHost.call("setTagAccessOnce", true);
        assertTrue((Boolean) mHost.call("isTagAccessOnce"));
        assertEquals(3, reads(600, "inventoryTag").size());
        mHost.call("clearAccessTagList");
        assertEquals(3, reads(300, "inventoryTag").size());
        mHost.call("setTagAccessOnce", false);
        assertFalse((Boolean) mHost.call("isTagAccessOnce"));
    }

    @Test
    public void readTagPostsTheWordsReadUntilStopped() throws JSONException {
        // Bank 1 words 0 and 1 are the Gen2 CRC and PC, so offset 2 with 6 words reads the whole
        // 96-bit EPC.
        Map<String, JSONObject> tags = byEpc(reads(300, "startReadTag", 1, 2, 6, ""));
        assertEquals(SECURED, tags.get(SECURED).getString("data"));
        // The TID is E200 0000 0000 0000 0000 A001, so words 4 and 5 read as 0000 and A001.
        assertEquals("0000A001", byEpc(reads(300, "startReadTag", 2, 4, 2, "")).get(SGTIN).getString("data"));
        assertEquals("00000000", byEpc(reads(300, "startReadTag", 3, 1, 2, "")).get(SGTIN).getString("data"));
        int stopped = mHost.events.size();
        mHost.idle(500);
        // No events arrive in 500 after the stop, so stopAccessTag really ends the read job.
        assertEquals(stopped, mHost.events.size());

        // A negative offset and bank 4 are both refused with ERR005.
        assertError(R.string.ERR005, "startReadTag", 1, -1, 2, "");
        assertError(R.string.ERR005, "startReadTag", 4, 0, 2, "");
    }

    @Test
    public void writeSingleTagWritesTheWords() throws JSONException {
        mHost.call("writeSingleTag", 3, 1, "ABCD1234", SGTIN, "");
        // Two words written at USER word 1 land between the untouched words 0 and 3: 0000 ABCD
        // 1234 0000.
        assertEquals("0000ABCD12340000", byEpc(reads(300, "startReadTag", 3, 0, 4, "")).get(SGTIN).getString("data"));
        // XYZ1 is not hex, so the write fails with ERR011.
        assertError(R.string.ERR011, "writeSingleTag", 3, 0, "XYZ1", SGTIN, "");
    }

    @Test
    public void aLockedBankNeedsThePasswordAndAKilledTagIsGone() throws JSONException {
        mHost.call("lockSingleTag", 0x01, 1, SECURED, "12345678");
        // After the lock, a write without the access password fails with ERR007; with 12345678 it
        // goes through.
        assertError(R.string.ERR007, "writeSingleTag", 3, 0, "1111", SECURED, "");
        mHost.call("writeSingleTag", 3, 0, "1111", SECURED, "12345678");
        // Checks the tag's own memory: bank 3 now starts with the byte 0x11 of the written word
        // 1111.
        assertEquals(0x11, mHost.reader.tag(SECURED).banks[3][0]);

        // The wrong kill password fails with ERR007; the right one removes SECURED, so the next
        // inventory sees only the other two.
        assertError(R.string.ERR007, "killSingleTag", SECURED, "11111111");
        mHost.call("killSingleTag", SECURED, "87654321");
        assertEquals(epcs(SGTIN, PLAIN), byEpc(reads(300, "inventoryTag")).keySet());
    }

    @Test
    public void aMaskLimitsTheTagsReadUntilCleared() throws JSONException {
        // Bank 1 bits 0 to 31 hold CRC and PC, so bit 32 is the EPC's first bit; the 16 bits E200
        // match SECURED and PLAIN but not SGTIN, which starts with 3074.
        assertTrue((Boolean) mHost.call("setMask", 1, 32, 16, "E200"));
        assertEquals(epcs(SECURED, PLAIN), byEpc(reads(300, "inventoryTag")).keySet());
        // The refused 8-bit mask leaves the earlier 16-bit one in force, as the next inventory
        // shows.
        assertError(R.string.ERR005, "setMask", 1, 32, 8, "E2");
        assertEquals(epcs(SECURED, PLAIN), byEpc(reads(300, "inventoryTag")).keySet());
        mHost.call("clearMask");
        assertEquals(epcs(SGTIN, SECURED, PLAIN), byEpc(reads(300, "inventoryTag")).keySet());
    }
}
