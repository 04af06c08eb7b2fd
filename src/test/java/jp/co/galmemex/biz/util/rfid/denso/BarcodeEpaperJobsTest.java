/*
 * These tests drive the barcode and e-paper functions of MainService through Host. Each test first
 * connects with protocol 3 and waits for DeviceStateChanged, and tearDown unbinds and shuts the
 * reader down. The barcode tests switch per-type enables and watch for ReadBarcode events after
 * scans. The e-paper tests draw a work panel from byte rows and a bitmap, send it to a tag and
 * compare the tag's stored image. They also move panels among numbered slots. Failures are matched
 * by the leading text of the app's string resources.
 */
package jp.co.galmemex.biz.util.rfid.denso;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import jp.co.galmemex.biz.util.rfid.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.reader.ReaderData;
import standin.reader.StandInTag;

/**
 * The barcode and e-paper jobs, each run through MainService the way the program's start joins
 * it, against the stand-in's default data: a QR code in view and an e-paper tag.
 */
@RunWith(RobolectricTestRunner.class)
public class BarcodeEpaperJobsTest {
    private static final String EPAPER_TAG = "E20000000000000000000003";
    /**
     * Compared with the event detail as a whole string, so key order and escaping must match
     * exactly.
     */
    private static final String READ_QR = "{\"type\":\"17\",\"data\":\"STAND-IN-0001\","
            + "\"rawdata\":\"U1RBTkQtSU4tMDAwMQ==\\n\"}";
    private Host mHost;

    @Before
    public void connect() {
        mHost = new Host(ReaderData.defaults(), 3, "[]");
        mHost.call("connect");
        // Null here would mean no DeviceStateChanged came within 3 s of connect.
        assertNotNull(mHost.awaitEvent("DeviceStateChanged", 3000));
    }

    @After
    public void tearDown() {
        mHost.close();
    }

    /** The call fails with a message that starts with that error's text. */
    private void assertError(int message, String name, Object... args) {
        String error = mHost.error(name, args);
        // Only a prefix is compared, so text after the resource's message is ignored; the actual
        // message is shown on failure.
        assertTrue(error, error.startsWith(mHost.app.getString(message)));
    }

    /** A black-and-white image drawn as rows of '#' (black) and '.' (white). */
    private static Bitmap image(String... rows) {
        // Width comes from the first row, so every row must be as long as the first.
        Bitmap bitmap = Bitmap.createBitmap(rows[0].length(), rows.length, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                bitmap.setPixel(x, y, rows[y].charAt(x) == '#' ? Color.BLACK : Color.WHITE);
            }
        }
        return bitmap;
    }

    /**
     * Inverse of image(): any pixel not exactly black reads as '.', and rows are joined by
     * newlines with none at the end, so image("#.", ".#") gives "#.\n.#".
     */
    private static String rows(Object bitmap) {
        Bitmap b = (Bitmap) bitmap;
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < b.getHeight(); y++) {
            for (int x = 0; x < b.getWidth(); x++) {
                sb.append(b.getPixel(x, y) == Color.BLACK ? '#' : '.');
            }
            sb.append(y < b.getHeight() - 1 ? "\n" : "");
        }
        return sb.toString();
    }

    @Test
    public void eachMappedBarcodeTypeSwitchesAndADisabledOneIsNotRead() {
        // All start enabled; each one switched off reads back off, the others staying as they are.
        for (int type : new int[]{1, 2, 3, 7, 9, 11, 12, 13, 14, 17, 18, 21, 24, 25, 26, 27, 29}) {
            assertEquals("type " + type, true, mHost.call("getBarcodeEnabled", type));
            mHost.call("setBarcodeEnabled", type, false);
            assertEquals("type " + type, false, mHost.call("getBarcodeEnabled", type));
        }
        assertError(R.string.ERR005, "setBarcodeEnabled", 4, true);
        assertError(R.string.ERR005, "getBarcodeEnabled", 99);

        // Every listed type is now off, so a continuous scan with the code in view yields no
        // ReadBarcode within 500 ms.
        mHost.call("startScanBarcode", 0, false);
        assertNull(mHost.awaitEvent("ReadBarcode", 500));
        mHost.call("setBarcodeEnabled", 17, true);
        assertEquals(true, mHost.call("getBarcodeEnabled", 17));
    }

    @Test
    public void aScanReportsTheBarcodeOneshotStopsAfterTheFirstReadAndStopEndsIt() {
        // Oneshot: after the first read, showing the barcode again gives nothing.
        mHost.call("startScanBarcode", 0, true);
        assertEquals(READ_QR, mHost.awaitEvent("ReadBarcode", 3000).detail);
        mHost.reader.showBarcode();
        assertNull(mHost.awaitEvent("ReadBarcode", 500));

        // Not oneshot: each showBarcode gives another read until stopScanBarcode.
        mHost.call("startScanBarcode", 0, false);
        assertEquals(READ_QR, mHost.awaitEvent("ReadBarcode", 3000).detail);
        mHost.reader.showBarcode();
        assertEquals(READ_QR, mHost.awaitEvent("ReadBarcode", 3000).detail);
        mHost.call("stopScanBarcode");
        mHost.reader.showBarcode();
        assertNull(mHost.awaitEvent("ReadBarcode", 500));
    }

    @Test
    public void theWorkPanelIsDrawnAndSentToTheEpaperTag() {
        // The panel is 16 wide and 4 high, packed one bit per pixel with the leftmost pixel in the
        // high bit, so it holds 2 bytes per row and 8 in all.
        mHost.call("createWorkPanel", 16, 4, 1);
        mHost.call("editWorkPanel", 0, 0, 8, 2, 0, 0, new byte[]{(byte) 0xF0, 0x0F});
        mHost.call("editWorkPanelWithImage", 8, 2, 0, image("#.#.#.#.", ".......#"));
        mHost.call("sendWorkPanel", EPAPER_TAG, 5000, "");
        StandInTag tag = mHost.reader.tag(EPAPER_TAG);
        assertEquals(16, tag.imageWidth);
        assertEquals(4, tag.imageHeight);
        // The first edit puts 0xF0 at row 0, byte 0 and 0x0F at row 1, byte 0. The image at x 8, y
        // 2 gives "#.#.#.#." = 0xAA at row 2, byte 1 and ".......#" = 0x01 at row 3, byte 1.
        assertArrayEquals(new byte[]{(byte) 0xF0, 0, 0x0F, 0, 0, (byte) 0xAA, 0, 1}, tag.image);

        // A tag id the reader does not have gives ERR007.
        assertError(R.string.ERR007, "sendWorkPanel", "E200000000000000000000FF", 5000, "");
        // Width 297 with 1 is refused, and 296 by 128 is refused when the last argument is 3.
        assertError(R.string.ERR005, "createWorkPanel", 297, 128, 1);
        assertError(R.string.ERR005, "createWorkPanel", 296, 128, 3);
    }

    @Test
    public void storedPanelsAreDownloadedSavedLoadedAndUploaded() {
        mHost.call("downloadEPDPanel", 1, 8, 2, 0, new byte[]{(byte) 0xF0, 0x0F});
        // Same bit order as the work panel: 0xF0 reads back as "####....".
        assertEquals("####....\n....####", rows(mHost.call("uploadEPDPanel", 1)));

        mHost.call("downloadEPDPanelWithImage", 2, image("#..#", ".##."));
        // Slot 2 is loaded into the work panel and saved to slot 4, so reading slot 4 back shows
        // that load and save go through the work panel.
        mHost.call("loadEPDPanel", 2);
        mHost.call("saveEPDPanel", 4);
        assertEquals("#..#\n.##.", rows(mHost.call("uploadEPDPanel", 4)));

        // Slots 0 and 5 are refused, while slots 1, 2 and 4 above were accepted.
        assertError(R.string.ERR005, "saveEPDPanel", 0);
        assertError(R.string.ERR005, "loadEPDPanel", 5);
        assertError(R.string.ERR005, "uploadEPDPanel", 5);
    }
}
