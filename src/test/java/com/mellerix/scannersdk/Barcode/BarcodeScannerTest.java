/*
 * Robolectric test that round-trips barcode decode settings: it sets a decode level of 10 and ITF,
 * STF and Codabar minimum lengths of 16, 20 and 31 through setSettings, then expects a fresh
 * getSettings to return the same values. The scanner is the first one CommManager.getScanners
 * lists after StandInReader.install has run on the application, and it is claimed before its
 * barcode scanner is used.
 */
package com.mellerix.scannersdk.Barcode;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.mellerix.scannersdk.Common.CommManager;
import com.mellerix.scannersdk.Common.CommScanner;
import com.mellerix.scannersdk.Dto.BarcodeScannerSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.reader.ReaderData;
import standin.reader.StandInReader;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BarcodeScannerTest {
    @Test
    public void decodeLevelAndMinimumLengthsOfTenAndUpReadBackAsWritten() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The Bluetooth connect permission is granted before the reader is installed and the
        // scanners are listed.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        StandInReader reader = StandInReader.install(app, ReaderData.defaults());
        CommScanner scanner = CommManager.getScanners().get(0);
        scanner.claim();
        try {
            BarcodeScanner barcode = scanner.getBarcodeScanner();
            BarcodeScannerSettings settings = barcode.getSettings();
            settings.decode.decodeLevel = 10;
            settings.decode.lengthMinItfParam = 16;
            settings.decode.lengthMinStfParam = 20;
            settings.decode.lengthMinCodabarParam = 31;
            barcode.setSettings(settings);

            BarcodeScannerSettings read = barcode.getSettings();
            assertEquals(10, read.decode.decodeLevel);
            assertEquals(16, read.decode.lengthMinItfParam);
            assertEquals(20, read.decode.lengthMinStfParam);
            assertEquals(31, read.decode.lengthMinCodabarParam);
        } finally {
            // Inside finally, so the scanner is closed and the reader shut down even when an
            // assertion fails.
            scanner.close();
            reader.shutdown();
        }
    }
}
