package com.mellerix.scannersdk.Common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.mellerix.scannersdk.Barcode.BarcodeData;
import com.mellerix.scannersdk.Barcode.BarcodeDataReceivedEvent;
import com.mellerix.scannersdk.Barcode.BarcodeScanner;
import com.mellerix.scannersdk.Const.CommConst;
import com.mellerix.scannersdk.Exception.ErrorCode;
import com.mellerix.scannersdk.RFID.RFIDData;
import com.mellerix.scannersdk.RFID.RFIDDataReceivedEvent;
import com.mellerix.scannersdk.RFID.RFIDScanner;
import com.mellerix.scannersdk.Util.CommandBuilder;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import standin.reader.ShadowRfcommDevice;

/**
 * Frames fed to the SDK's reader thread through a socket, as a reader would send them.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SDKCommonFramesTest {
    private static final String EPC = "E20000000000000000000001";

    private CommScanner scanner;
    private RFIDScanner rfidScanner;
    private OutputStream toSdk;
    private InputStream fromSdk;
    private final BlockingQueue<RFIDDataReceivedEvent> tags = new LinkedBlockingQueue<>();
    private final BlockingQueue<BarcodeDataReceivedEvent> barcodes = new LinkedBlockingQueue<>();

    @Before
    public void open() throws Exception {
        scanner = new CommScanner();
        scanner.sdkCommon.device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        assertTrue(scanner.sdkCommon.scannerOpen());
        BluetoothSocket socket = ShadowRfcommDevice.CREATED.poll(5, TimeUnit.SECONDS);
        toSdk = shadowOf(socket).getInputStreamFeeder();
        fromSdk = shadowOf(socket).getOutputStreamSink();
        rfidScanner = new RFIDScanner(scanner);
        scanner.sdkCommon.setRFIDScanner(rfidScanner);
        scanner.sdkCommon.setBarcodeScanner(new BarcodeScanner(scanner));
        scanner.sdkCommon.rfidDataDelegate = (s, e) -> tags.add(e);
        scanner.sdkCommon.barcodeDataDelegate = (s, e) -> barcodes.add(e);
    }

    @After
    public void close() {
        scanner.sdkCommon.scannerClose();
    }

    private void send(byte[]... frames) throws Exception {
        for (byte[] frame : frames) {
            toSdk.write(frame);
        }
        toSdk.flush();
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    private static byte[] rfib(String name, String fieldsHex) {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        payload.writeBytes(ascii(name + ","));
        for (int i = 0; i < fieldsHex.length(); i += 2) {
            payload.write(Integer.parseInt(fieldsHex.substring(i, i + 2), 16));
        }
        return CommandBuilder.frame("RFIB", payload.toByteArray());
    }

    private static byte[] withBadCrc(byte[] frame) {
        byte[] bad = frame.clone();
        bad[bad.length - 2] ^= 1;
        return bad;
    }

    @Test
    public void builtCommandGoesOutAndBuiltReplyIsParsedBack() throws Exception {
        // Bytes before STX are skipped; a frame failing its CRC is dropped.
        send(ascii("xx"), withBadCrc(CommandBuilder.frame("OTHR", ascii("VBAT,00000000,1"))),
                CommandBuilder.frame("OTHR", ascii("VBAT,00000000,3")));
        assertEquals(CommConst.CommBattery.OVER40, scanner.getRemainingBattery());

        byte[] command = new byte[20];
        new DataInputStream(fromSdk).readFully(command);
        assertEquals("\u0002000014OTHRVBATF249\u0003",
                new String(command, StandardCharsets.US_ASCII));
    }

    @Test
    public void tagFrameIsDeliveredOnlyWithAUiiAndResultFramesGoToTheWaitingOperation() throws Exception {
        String tail = "A8FD" + "0030" + "01" + "01" + "0000";
        send(rfib("RFUI", "00000000" + "0000" + tail),
                withBadCrc(rfib("RFUI", "00000000" + "0C00" + EPC + tail)),
                rfib("RFUGW", "00000000" + "0C00" + EPC + "A8FD" + "0030" + "01" + "01" + "0402"),
                rfib("RFUI", "01000000" + "0C00" + EPC + tail));

        RFIDDataReceivedEvent event = tags.poll(5, TimeUnit.SECONDS);
        List<RFIDData> list = event.getRFIDData();
        assertEquals(1, list.size());
        assertEquals(1, list.get(0).getIndex());
        assertEquals(12, list.get(0).getUII().length);
        assertEquals(ErrorCode.SCANNER_ACCESS_LOCK_MEMORY, rfidScanner.getTagResponse);
        assertNull(tags.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void barcodeFrameDeliversEveryRecordUnlessOneIsUnreadable() throws Exception {
        send(CommandBuilder.frame("BARC", ascii("Q]Q10005HELLOK]C0zz03123")),
                CommandBuilder.frame("BARC", ascii("Q]Q10005HELLOK]C00003123")));

        List<BarcodeData> list = barcodes.poll(5, TimeUnit.SECONDS).getBarcodeData();
        assertEquals(2, list.size());
        assertArrayEquals(ascii("HELLO"), list.get(0).getData());
        assertEquals("K", list.get(1).getSymbologyDenso());
        assertNull(barcodes.poll(200, TimeUnit.MILLISECONDS));
    }
}
