/*
 * Stands in for the RFID and barcode reader device, which isn't here. It sits at the far end of
 * the app's RFCOMM sockets (Robolectric's piped socket streams) and talks the SDK's own frames
 * (see CommandBuilder, SDKCommon): one OTHR reply per command, worked out from the command and the
 * reader's state; RFIB tag frames while an inventory or read is open; RFUG* result frames after
 * write, lock, kill and e-paper send; BARC while a barcode read is open; KSTA on the trigger while
 * key events are on. Frames are built with the SDK's CommandBuilder, so both ends share one CRC.
 */
package standin.reader;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.Tag;
import android.os.Bundle;

import com.mellerix.scannersdk.Util.CRC16;
import com.mellerix.scannersdk.Util.CommandBuilder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

public final class StandInReader {
    private static final String OK = "00000000", INVALID_COMMAND = "00000001", INVALID_STATUS = "00000002",
            EXECUTE = "00000003", NOT_SUPPORT = "NOT_SUPPORT";
    private static final String INFO = "Model=SP2-STANDIN,1D=0,2D=1,Rfid=1,RfDest=JP,CmdVer=2.00";
    private static final String VERSION = "Ver1.00";
    /** Tag-operation result codes (RFUG* frames). */
    private static final int OUT_OF_RANGE = 0x0203, LOCKED_MEMORY = 0x0204, KILL_FAILED = 0x0301;
    /** Each tag in the field is read once per round while reading is on. */
    private static final long ROUND_MS = 200;
    private static final List<StandInReader> LIVE = new CopyOnWriteArrayList<>();

    private final ReaderData data;
    private final BluetoothDevice device;
    private final List<StandInTag> tags = new ArrayList<>();
    private final Consumer<BluetoothSocket> hook = this::onSocketCreated;
    private final Consumer<BluetoothSocket> closeHook = this::onSocketClosed;

    // Settings, kept across links as the device keeps them.
    private int triggerMode = 4;
    private String oneshot = "00";
    private final Map<String, String> scanParams = params("01#012C,03#012C,04#0000003F,05#00000003,20#04,21#00,"
            + "22#01,23#00,25#00,27#01,80#00,81#01,82#03,83#01,84#00");
    private final Map<String, String> responseFormat = params("00#00,01#01,02#01,03#01,04#01,05#00,06#00,08#00");
    private final Map<String, String> autoLinkProfile = params("01#00,02#00000000,03#00000000,04#0000000F");
    private final Map<String, String> commParams = params(
            "01#00,02#0000,03#00,10#01,11#01,12#02,13#02,14#02,15#01,16#01,21#00,22#00,23#01,27#00,30#00");
    private String[] barSetting = "00,01,05,04,04,04,00,00,00,00,00,01,00".split(",");
    private String barCode = "C,A:A,A:B,A:C,I:2-99,H:2-99,N:3-99,M:1-99,L:1-99,K:1-99,R:S,R:L,R:E1-99,"
            + "Q:M1-22;L1-40;S1-4,G:S1-61;R1-15,Z:S1-24;R1-6,Y,X,V";
    private String barOption = "01,01,01,01,00,00,00,00,00";
    /** Panel 0 is the work panel, 1..4 the stored panels. */
    private final Panel[] panels = new Panel[5];
    private List<Filter> filters = new ArrayList<>();
    private boolean filterOr;
    /** UIIs already reported while double reading is prevented (id 23 != 00); RFUC clears it. */
    private final Set<String> reported = new HashSet<>();
    private boolean triggerHeld;
    private boolean shut;

    // Session state, started afresh with each link.
    private Link link;
    private boolean infoSent, keyEvents, barcodeOpen, alternateOn;
    /** The open RFID session: null, "RFUI", "RFUR" or "RFURU". */
    private String session;
    private int readBank, readOffset, readSize;
    private long readPassword;
    private byte[] select = new byte[0];
    private int index;
    private long nextRound;
    /** While a command is handled, the frames it causes wait here until its reply is queued. */
    private List<byte[]> held;

    private StandInReader(ReaderData data, BluetoothDevice device) {
        this.data = data;
        this.device = device;
        for (StandInTag tag : data.tags) {
            tags.add(tag.copy());
        }
    }

    public static StandInReader install(Context context, ReaderData data) {
        BluetoothAdapter adapter = context.getSystemService(BluetoothManager.class).getAdapter();
        ShadowBluetoothAdapter shadowAdapter = Shadow.extract(adapter);
        shadowAdapter.setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(data.address);
        ShadowBluetoothDevice shadowDevice = Shadow.extract(device);
        shadowDevice.setName(data.name);
        shadowDevice.setBondState(BluetoothDevice.BOND_BONDED);
        Set<BluetoothDevice> bonded = ReflectionHelpers.getField(shadowAdapter, "bondedDevices");
        bonded = bonded == null ? new LinkedHashSet<>() : new LinkedHashSet<>(bonded);
        bonded.add(device);
        shadowAdapter.setBondedDevices(bonded);

        StandInReader reader = new StandInReader(data, device);
        ShadowRfcommDevice.HOOKS.add(reader.hook);
        ShadowRfcommSocket.CLOSE_HOOKS.add(reader.closeHook);
        LIVE.add(reader);
        return reader;
    }

    /**
     * The tag the phone reads when the reader touches it: NfcA + Ndef, whose NDEF message holds
     * one Bluetooth OOB record (total length LE, address LSB first, EIR complete local name).
     */
    public Tag nfcTag() {
        byte[] name = data.name.getBytes(StandardCharsets.UTF_8);
        byte[] payload = new byte[8 + 2 + name.length];
        payload[0] = (byte) payload.length;
        payload[1] = (byte) (payload.length >> 8);
        String[] octets = data.address.split(":");
        for (int i = 0; i < 6; i++) {
            payload[2 + i] = (byte) Integer.parseInt(octets[5 - i], 16);
        }
        payload[8] = (byte) (name.length + 1);
        payload[9] = 0x09;
        System.arraycopy(name, 0, payload, 10, name.length);
        NdefMessage message = new NdefMessage(new NdefRecord(NdefRecord.TNF_MIME_MEDIA,
                "application/vnd.bluetooth.ep.oob".getBytes(StandardCharsets.US_ASCII), new byte[0], payload));

        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0);
        nfcA.putByteArray("atqa", new byte[]{0x44, 0x00});
        Bundle ndef = new Bundle();
        ndef.putParcelable("ndefmsg", message);
        ndef.putInt("ndefmaxlength", 868);
        ndef.putInt("ndefcardstate", 1);  // read-only
        ndef.putInt("ndeftype", 2);       // NFC Forum type 2
        byte[] id = new byte[7];
        id[0] = 0x04;
        System.arraycopy(payload, 2, id, 1, 6);
        try {
            return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                    .invoke(null, id, new int[]{1 /* NfcA */, 6 /* Ndef */}, new Bundle[]{nfcA, ndef}, 0L);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Accept mode: the reader connects to the newest server socket the app listens on. */
    public void connectToPhone(long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            BluetoothServerSocket open = null;
            for (BluetoothServerSocket serverSocket : ShadowRfcommAdapter.LISTENING) {
                if (!(Boolean) ReflectionHelpers.getField(Shadow.extract(serverSocket), "closed")) {
                    open = serverSocket;
                }
            }
            if (open != null) {
                ShadowBluetoothServerSocket shadow = Shadow.extract(open);
                startLink(shadow.deviceConnected(device));
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("the app listens on no RFCOMM server socket");
            }
            sleep(20);
        }
    }

    public synchronized void press() {
        if (triggerHeld) {
            return;
        }
        triggerHeld = true;
        alternateOn = !alternateOn;
        nextRound = 0;
        if (keyEvents) {
            send("KSTA", new byte[]{1});
        }
        if (barCode.charAt(0) != 'C') {
            sendBarcode();
        }
    }

    public synchronized void release() {
        if (!triggerHeld) {
            return;
        }
        triggerHeld = false;
        if (keyEvents) {
            send("KSTA", new byte[]{0});
        }
    }

    /** The user holds the barcode before the reader again: a reader scanning continuously reads it. */
    public synchronized void showBarcode() {
        if (barCode.charAt(0) == 'C') {
            sendBarcode();
        }
    }

    /** The reader drops its link; the SDK's blocked read ends in an IOException. */
    public void dropLink() {
        Link current;
        synchronized (this) {
            current = link;
        }
        if (current != null) {
            current.end();
        }
    }

    public void shutdown() {
        synchronized (this) {
            shut = true;
        }
        ShadowRfcommDevice.HOOKS.remove(hook);
        ShadowRfcommSocket.CLOSE_HOOKS.remove(closeHook);
        LIVE.remove(this);
        dropLink();
    }

    /** Ends every installed reader (run when Robolectric resets between tests). */
    static void shutdownAll() {
        for (StandInReader reader : LIVE) {
            reader.shutdown();
        }
    }

    /** A copy of the tag whose current EPC is epcHex (killed tags included), or null. */
    public synchronized StandInTag tag(String epcHex) {
        for (StandInTag tag : tags) {
            if (tag.epcHex().equalsIgnoreCase(epcHex)) {
                return tag.copy();
            }
        }
        return null;
    }

    // ---- links ----------------------------------------------------------------------------

    private void onSocketCreated(BluetoothSocket socket) {
        if (data.address.equals(socket.getRemoteDevice().getAddress())) {
            startLink(socket);
        }
    }

    /** The app closed the link's socket: end the link before close returns. */
    private void onSocketClosed(BluetoothSocket socket) {
        Link current;
        synchronized (this) {
            current = link;
        }
        if (current != null && current.socket == socket) {
            current.end();
        }
    }

    /** A new link replaces the old one, as the device holds one at a time. */
    private synchronized void startLink(BluetoothSocket socket) {
        if (shut) {
            return;
        }
        if (link != null) {
            link.up = false;
            link.reader.interrupt();
            link.writer.interrupt();
        }
        link = new Link(socket);
        infoSent = false;
        keyEvents = false;
        barcodeOpen = false;
        alternateOn = false;
        session = null;
        index = 0;
        link.reader.start();
        link.writer.start();
    }

    /**
     * One link: a reader thread for the app's commands and a writer thread that alone writes to
     * the app, so the pipe always knows a live writer. Both live as long as the link.
     */
    private final class Link {
        final BluetoothSocket socket;
        final ShadowBluetoothSocket shadow;
        final BlockingQueue<byte[]> out = new LinkedBlockingQueue<>();
        final Thread reader = new Thread(this::readCommands, "stand-in reader: commands");
        final Thread writer = new Thread(this::writeFrames, "stand-in reader: frames");
        volatile boolean up = true;

        Link(BluetoothSocket socket) {
            this.socket = socket;
            this.shadow = Shadow.extract(socket);
            reader.setDaemon(true);
            writer.setDaemon(true);
        }

        void readCommands() {
            try {
                InputStream from = shadow.getOutputStreamSink();
                while (up) {
                    byte[] payload = nextFrame(from);
                    if (payload != null) {
                        handle(this, payload);
                    }
                }
            } catch (IOException e) {
                // interrupted: the link ends
            } finally {
                up = false;
                writer.interrupt();
                while (writer.isAlive()) {
                    try {
                        writer.join();
                    } catch (InterruptedException e) {
                        // the writer's own farewell; it ends all the same
                    }
                }
                wakeAppReader();
                synchronized (StandInReader.this) {
                    if (link == this) {
                        link = null;
                    }
                }
            }
        }

        void writeFrames() {
            try {
                OutputStream to = shadow.getInputStreamFeeder();
                to.write(0);  // skipped by the SDK; makes this thread the pipe's writer from the start
                to.flush();
                while (up) {
                    byte[] frame = out.poll(20, TimeUnit.MILLISECONDS);
                    if (frame != null) {
                        to.write(frame);
                        to.flush();
                    } else if (out.isEmpty()) {
                        pump(this);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // the app's reader is gone, or the link ends
            } finally {
                up = false;
                reader.interrupt();
            }
        }

        /** Ends the link and waits until the SDK's reader has been told. */
        void end() {
            up = false;
            reader.interrupt();
            writer.interrupt();
            try {
                reader.join();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Once this link's writer thread has ended, a piped read that waits for data throws
         * "Pipe broken" on its third wake-up; waking it saves the seconds of its own polling.
         */
        private void wakeAppReader() {
            InputStream appIn = ReflectionHelpers.getField(shadow, "inputStream");
            for (int i = 0; i < 10; i++) {
                synchronized (appIn) {
                    appIn.notifyAll();
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    // keep waking it
                }
            }
        }

        private byte[] nextFrame(InputStream from) throws IOException {
            if (readByte(from) != 0x02) {
                return null;
            }
            byte[] head = new byte[7];
            head[0] = 0x02;
            for (int i = 1; i < 7; i++) {
                head[i] = (byte) readByte(from);
            }
            int length;
            try {
                length = Integer.parseInt(new String(head, 1, 6, StandardCharsets.ISO_8859_1), 16);
            } catch (NumberFormatException e) {
                return null;
            }
            if (length < 16 || length > 0x18000) {
                return null;
            }
            byte[] frame = Arrays.copyOf(head, length);
            for (int i = 7; i < length; i++) {
                frame[i] = (byte) readByte(from);
            }
            String crc = String.format("%04X", CRC16.CRC16CCITT(Arrays.copyOfRange(frame, 1, length - 5)));
            if (frame[length - 1] != 0x03
                    || !crc.equalsIgnoreCase(new String(frame, length - 5, 4, StandardCharsets.ISO_8859_1))) {
                return null;
            }
            return Arrays.copyOfRange(frame, 11, length - 5);
        }

        /**
         * A piped read fails while the app thread that wrote last has ended; the next command
         * comes from another thread, so wait for it.
         */
        private int readByte(InputStream from) throws IOException {
            while (true) {
                try {
                    int b = from.read();
                    if (b >= 0) {
                        return b;
                    }
                    throw new IOException("the app closed its stream");
                } catch (InterruptedIOException e) {
                    throw e;
                } catch (IOException e) {
                    if (!up) {
                        throw e;
                    }
                }
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
        }
    }

    private void send(String receiptClass, byte[] payload) {
        if (link == null || receiptClass.startsWith("RFI") && !infoSent) {
            return;
        }
        byte[] frame = CommandBuilder.frame(receiptClass, payload);
        if (held != null) {
            held.add(frame);
        } else {
            link.out.add(frame);
        }
    }

    // ---- commands -------------------------------------------------------------------------

    private synchronized void handle(Link from, byte[] payload) {
        if (from != link || payload.length == 0) {
            return;
        }
        String text = new String(payload, StandardCharsets.ISO_8859_1);
        int comma = text.indexOf(',');
        String name = comma < 0 ? text : text.substring(0, comma);
        String[] args = comma < 0 ? new String[0] : text.substring(comma + 1).split(",", -1);
        held = new ArrayList<>();
        byte[] reply;
        try {
            reply = answer(name, args, text, payload);
        } catch (Status e) {
            held.clear();
            reply = ascii(name + "," + e.code);
        } catch (RuntimeException e) {
            held.clear();
            reply = ascii(name + "," + INVALID_COMMAND);
        }
        List<byte[]> after = held;
        held = null;
        send("OTHR", reply);
        for (byte[] frame : after) {
            link.out.add(frame);
        }
    }

    private byte[] answer(String name, String[] a, String text, byte[] payload) {
        switch (name) {
            case "GET_INFO":
                infoSent = true;
                return ok(name, "," + INFO);
            case "VER":
                return ok(name, "," + VERSION);
            case "VBAT":
                return ok(name, "," + data.battery);
            case "KSRES":
                keyEvents = a[0].equals("01");
                return ok(name, "");
            case "CPG":
                return ok(name, get(commParams, a));
            case "CPS":
                set(commParams, a);
                return ok(name, "");

            case "CMU":
                barcodeOpen = false;
                return ok(name, "");
            case "CMB":
                session = null;
                return ok(name, "");
            case "RFUUG":
                return ok("RFUU" + triggerMode, triggerMode == 1 ? "," + oneshot : "");
            case "RFUU1":
                Integer.parseInt(a[0], 16);
                oneshot = a[0];
                // fall through
            case "RFUU2":
            case "RFUU3":
            case "RFUU4":
            case "RFUU5":
                triggerMode = name.charAt(4) - '0';
                alternateOn = false;
                return ok(name, "");
            case "RFUPG":
                return ok(name, get(scanParams, a));
            case "RFUPS":
                set(scanParams, a);
                return ok(name, "");
            case "RFURFG":
                return ok(name, get(responseFormat, a));
            case "RFURFS":
                set(responseFormat, a);
                return ok(name, "");
            case "RFUALPG":
                return ok(name, get(autoLinkProfile, a));
            case "RFUALPS":
                set(autoLinkProfile, a);
                return ok(name, "");
            case "RFUFS0":
                setFilters(a);
                return ok(name, "");
            case "RFUC":
                reported.clear();
                return ok(name, "");
            case "BATCH_SEEK":
                index = 0;
                return ok(name, "");
            case "RFUS":
                session = null;
                return ok(name, "");
            case "RFUI":
                openSession(name, 0, 0, 0, 0, new byte[0]);
                return ok(name, "");
            case "RFUR":
            case "RFURU":
                openSession(name, bank(a[0]), Integer.parseInt(a[1], 16), Integer.parseInt(a[2], 16),
                        password(a[3]), optionalHex(a, 4));
                return ok(name, "");
            case "RFUW":
            case "RFUWU":
                write(bank(a[0]), Integer.parseInt(a[1], 16), password(a[2]), ReaderData.hex(a[3]), optionalHex(a, 4));
                return ok(name, "");
            case "RFUL":
            case "RFULU":
                lock(Integer.parseInt(a[0], 16), Integer.parseInt(a[1], 16), password(a[2]), optionalHex(a, 3));
                return ok(name, "");
            case "RFUK":
            case "RFUKU":
                kill(password(a[0]), optionalHex(a, 1));
                return ok(name, "");
            case "RFUEPU":
                sendPanel(panel(Integer.parseInt(a[0]), 0, INVALID_STATUS), optionalHex(a, 2));
                return ok(name, "");

            case "RFUPNLC":
                panels[0] = new Panel(size(a[1], 296), size(a[2], 128), code(a[0], 1));
                return ok(name, "");
            case "RFUPNLI":
                edit(panel(0, 0, INVALID_STATUS), code(a[0], 2), Integer.parseInt(a[1]), Integer.parseInt(a[2]),
                        Panel.read(Integer.parseInt(a[3]), Integer.parseInt(a[4]), tail(payload, 6)));
                return ok(name, "");
            case "RFUPNLS":
                panels[slot(a[0])] = panel(0, 0, EXECUTE).copy();
                return ok(name, "");
            case "RFUPNLL":
                panels[0] = panel(slot(a[0]), 1, INVALID_COMMAND).copy();
                return ok(name, "");
            case "RFUPNLD":
                panels[range(Integer.parseInt(a[0]), 0, 4)] =
                        Panel.read(size(a[1], 296), size(a[2], 128), tail(payload, 4));
                return ok(name, "");
            case "RFUPNLU": {
                Panel panel = panel(range(Integer.parseInt(a[0]), 0, 4), 0, INVALID_COMMAND);
                byte[] head = ok(name, String.format(",%04d,%04d,", panel.width, panel.height));
                byte[] reply = Arrays.copyOf(head, head.length + panel.bits.length);
                System.arraycopy(panel.bits, 0, reply, head.length, panel.bits.length);
                return reply;
            }

            case "BAR_SETTING":
                String[] setting = barSetting.clone();
                for (int i = 0; i < a.length && i < setting.length; i++) {
                    if (!a[i].isEmpty()) {
                        setting[i] = a[i];
                    }
                }
                barSetting = setting;
                return ok(name, "");
            case "BAR_SETTING_GET":
                return ok(name, "," + String.join(",", barSetting));
            case "BAR_CODE":
                if (a.length < 1 || a[0].length() != 1) {
                    throw new Status(INVALID_COMMAND);
                }
                barCode = text.substring(name.length() + 1);
                return ok(name, "");
            case "BAR_CODE_GET":
                return ok(name, "," + barCode);
            case "BAR_OPTION":
                for (String option : a) {
                    Byte.parseByte(option, 16);
                }
                barOption = text.substring(name.length() + 1);
                return ok(name, "");
            case "BAR_OPTION_GET":
                return ok(name, "," + barOption);
            case "BAR_OPEN":
                barcodeOpen = true;
                if (barCode.charAt(0) == 'C') {
                    sendBarcode();
                }
                return ok(name, "");
            case "BAR_CLOSE":
                barcodeOpen = false;
                return ok(name, "");
            default:
                throw new Status(NOT_SUPPORT);
        }
    }

    // ---- RFID -----------------------------------------------------------------------------

    private void openSession(String name, int bank, int offset, int size, long password, byte[] uii) {
        session = name;
        readBank = bank;
        readOffset = offset;
        readSize = size;
        readPassword = password;
        select = uii;
        nextRound = 0;
    }

    /** Reading runs in CONTINUOUS1/2, while ALTERNATE is toggled on, otherwise while the trigger is held. */
    private synchronized void pump(Link from) {
        long now = System.currentTimeMillis();
        boolean reading = triggerMode >= 4 || (triggerMode == 3 ? alternateOn : triggerHeld);
        if (from != link || !infoSent || session == null || !reading || now < nextRound) {
            return;
        }
        nextRound = now + ROUND_MS;
        boolean noRepeat = !"00".equals(scanParams.get("23"));
        for (StandInTag tag : inField(select, false)) {
            if (noRepeat && !reported.add(tag.epcHex())) {
                continue;
            }
            byte[] uii = tag.epc();
            byte[] bytes = uii;
            int result = 0;
            if (!session.equals("RFUI")) {
                byte[] bank = tag.banks[readBank];
                int size = readSize == 0 ? bank.length - readOffset : readSize;
                result = access(tag, readBank, readOffset, size, readPassword, false);
                if (result == 0) {
                    bytes = Arrays.copyOf(uii, uii.length + size);
                    System.arraycopy(bank, readOffset, bytes, uii.length, size);
                }
            }
            send("RFIB", tagRecord(session, bytes, tag, result));
        }
    }

    private void write(int bank, int offset, long password, byte[] bytes, byte[] uii) {
        StandInTag tag = first(uii, false);
        int result = 0;
        byte[] epc = new byte[0];
        if (tag != null) {
            epc = tag.epc();
            result = access(tag, bank, offset, bytes.length, password, true);
            if (result == 0) {
                System.arraycopy(bytes, 0, tag.banks[bank], offset, bytes.length);
                if (bank == 1) {
                    tag.updateCrc();
                }
            }
        }
        send("RFIB", tagRecord("RFUGW", epc, tag, result));
    }

    /**
     * Locking needs the tag's access password when it is non-zero. A permanent state never
     * changes; a command that would change one changes nothing.
     */
    private void lock(int targets, int type, long password, byte[] uii) {
        if (type != StandInTag.UNLOCKED && type != StandInTag.LOCKED
                && type != StandInTag.PERMANENTLY_UNLOCKED && type != StandInTag.PERMANENTLY_LOCKED) {
            throw new Status(INVALID_COMMAND);
        }
        StandInTag tag = first(uii, false);
        int result = 0;
        if (tag != null) {
            if (tag.accessPassword() != 0 && password != (tag.accessPassword() & 0xFFFFFFFFL)) {
                result = LOCKED_MEMORY;
            }
            for (int target : StandInTag.TARGETS) {
                int state = tag.lock.get(target);
                if ((targets & target) != 0 && (state & 0x10) != 0 && state != type) {
                    result = LOCKED_MEMORY;
                }
            }
            for (int target : StandInTag.TARGETS) {
                if (result == 0 && (targets & target) != 0) {
                    tag.lock.put(target, type);
                }
            }
        }
        send("RFIB", tagRecord("RFUGL", tag == null ? new byte[0] : tag.epc(), tag, result));
    }

    /** Kill needs the tag's kill password, non-zero. */
    private void kill(long password, byte[] uii) {
        StandInTag tag = first(uii, false);
        int result = 0;
        if (tag != null) {
            result = password != 0 && password == (tag.killPassword() & 0xFFFFFFFFL) ? 0 : KILL_FAILED;
            tag.killed = result == 0;
        }
        send("RFIB", tagRecord("RFUGK", tag == null ? new byte[0] : tag.epc(), tag, result));
    }

    private void sendPanel(Panel panel, byte[] uii) {
        StandInTag tag = first(uii, true);
        if (tag != null) {
            tag.imageWidth = panel.width;
            tag.imageHeight = panel.height;
            tag.image = panel.bits.clone();
        }
        send("RFIB", tagRecord("RFUGEP", tag == null ? new byte[0] : tag.epc(), tag, 0));
    }

    /**
     * 0 when bytes [offset, offset + size) of the bank may be accessed, else the result code. Lock
     * targets: RESERVED bytes 0-3 kill password, 4-7 access password, then UII, TID and USER. A
     * locked target needs the tag's non-zero access password to write (and, for the passwords, to
     * read); a permanently locked one refuses always.
     */
    private static int access(StandInTag tag, int bank, int offset, int size, long password, boolean write) {
        if (offset < 0 || size < 0 || offset + size > tag.banks[bank].length) {
            return OUT_OF_RANGE;
        }
        boolean secured = tag.accessPassword() != 0 && password == (tag.accessPassword() & 0xFFFFFFFFL);
        for (int target : StandInTag.TARGETS) {
            boolean covered = bank == 0 ? (target == StandInTag.KILL_PASSWORD ? offset < 4 && size > 0
                    : target == StandInTag.ACCESS_PASSWORD && offset + size > 4)
                    : target == (bank == 1 ? StandInTag.UII : bank == 2 ? StandInTag.TID : StandInTag.USER);
            int state = tag.lock.get(target);
            if (covered && (write || bank == 0)
                    && (state == StandInTag.PERMANENTLY_LOCKED || state == StandInTag.LOCKED && !secured)) {
                return LOCKED_MEMORY;
            }
        }
        return 0;
    }

    /** The tags a command reaches: not killed, passing the filters, matching the UII if one is given. */
    private List<StandInTag> inField(byte[] uii, boolean epaperOnly) {
        List<StandInTag> found = new ArrayList<>();
        for (StandInTag tag : tags) {
            boolean passes = filters.isEmpty() || !filterOr;
            for (Filter filter : filters) {
                passes = filterOr ? passes || filter.matches(tag) : passes && filter.matches(tag);
            }
            if (!tag.killed && passes && (uii.length == 0 || Arrays.equals(uii, tag.epc()))
                    && (!epaperOnly || tag.epaper)) {
                found.add(tag);
            }
        }
        return found;
    }

    private StandInTag first(byte[] uii, boolean epaperOnly) {
        List<StandInTag> found = inField(uii, epaperOnly);
        return found.isEmpty() ? null : found.get(0);
    }

    /** RFUFS0 with no parameters clears the filters; with parameters it replaces them. */
    private void setFilters(String[] a) {
        List<Filter> next = new ArrayList<>();
        for (int i = 1; i < a.length; i++) {
            String[] f = a[i].split("#", -1);
            Filter filter = new Filter(bank(f[0]), Long.parseLong(f[1], 16), Integer.parseInt(f[2], 16),
                    ReaderData.hex(f[3]));
            if (filter.bank == 0 || filter.bits < 1 || filter.bits > filter.pattern.length * 8) {
                throw new Status(INVALID_COMMAND);
            }
            next.add(filter);
        }
        if (a.length > 0) {
            filterOr = code(a[0], 1) == 1;
        }
        filters = next;
    }

    private static final class Filter {
        final int bank;
        final long offset;
        final int bits;
        final byte[] pattern;

        Filter(int bank, long offset, int bits, byte[] pattern) {
            this.bank = bank;
            this.offset = offset;
            this.bits = bits;
            this.pattern = pattern;
        }

        /** Compares bits of the bank (MSB first, the UII bank counting its CRC and PC) with the pattern. */
        boolean matches(StandInTag tag) {
            byte[] memory = tag.banks[bank];
            if (offset + bits > memory.length * 8L) {
                return false;
            }
            for (int i = 0; i < bits; i++) {
                if (bit(memory, (int) offset + i) != bit(pattern, i)) {
                    return false;
                }
            }
            return true;
        }
    }

    /**
     * One tag frame (see RFIDData): name, index, length, data, then RSSI, PC, antenna,
     * polarization, channel and phase as the response format asks, then the result, all LE.
     */
    private byte[] tagRecord(String name, byte[] bytes, StandInTag tag, int result) {
        ByteArrayOutputStream p = new ByteArrayOutputStream();
        p.writeBytes(ascii(name + ","));
        le(p, index++, 4);
        le(p, bytes.length, 2);
        p.writeBytes(bytes);
        if (on("02")) {
            le(p, tag == null ? 0 : tag.rssi, 2);
        }
        if (on("01")) {
            le(p, tag == null ? 0 : tag.pc(), 2);
        }
        if (on("03")) {
            p.write(1);
        }
        if (on("04")) {
            p.write("02".equals(scanParams.get("82")) ? 2 : 1);
        }
        if (on("05")) {
            p.write(Long.numberOfTrailingZeros(Long.parseLong(scanParams.get("04"), 16)) + 1);
        }
        if (on("06")) {
            p.write(0);
        }
        le(p, result, 2);
        return p.toByteArray();
    }

    private boolean on(String id) {
        return "01".equals(responseFormat.get(id));
    }

    private static int bank(String value) {
        return range(Integer.parseInt(value, 16), 0, 3);
    }

    private static long password(String value) {
        return value.isEmpty() ? 0 : Long.parseLong(value, 16);
    }

    private static byte[] optionalHex(String[] a, int at) {
        return a.length > at ? ReaderData.hex(a[at]) : new byte[0];
    }

    // ---- barcode --------------------------------------------------------------------------

    /** One BARC record, if the barcode's symbology is among the enabled groups of BAR_CODE. */
    private void sendBarcode() {
        if (!barcodeOpen) {
            return;
        }
        String[] groups = barCode.split(",");
        for (int i = 1; i < groups.length; i++) {
            String letter = groups[i].startsWith("A:") ? groups[i].substring(2, 3) : groups[i].substring(0, 1);
            if (letter.equals(data.barcodeLetter)) {
                byte[] code = data.barcodeData.getBytes(StandardCharsets.UTF_8);
                byte[] head = ascii(data.barcodeLetter + data.barcodeAim + String.format("%04X", code.length));
                byte[] record = Arrays.copyOf(head, head.length + code.length);
                System.arraycopy(code, 0, record, head.length, code.length);
                send("BARC", record);
                return;
            }
        }
    }

    // ---- e-paper --------------------------------------------------------------------------

    /** 1 bit per pixel, set = black, MSB first, rows unpadded. */
    private static final class Panel {
        final int width, height;
        final byte[] bits;

        Panel(int width, int height, int colour) {
            this(width, height, new byte[(width * height + 7) / 8]);
            Arrays.fill(bits, (byte) (colour == 1 ? 0xFF : 0));
        }

        private Panel(int width, int height, byte[] bits) {
            this.width = width;
            this.height = height;
            this.bits = bits;
        }

        static Panel read(int width, int height, byte[] bitmap) {
            int size = (width * height + 7) / 8;
            if (bitmap.length < size) {
                throw new Status(INVALID_COMMAND);
            }
            return new Panel(width, height, Arrays.copyOf(bitmap, size));
        }

        Panel copy() {
            return new Panel(width, height, bits.clone());
        }
    }

    /** Draws the image at (x, y), clipped; colour 01 leaves white pixels out, 02 black ones. */
    private static void edit(Panel panel, int transparent, int x, int y, Panel image) {
        for (int row = 0; row < image.height; row++) {
            for (int column = 0; column < image.width; column++) {
                int pixel = bit(image.bits, row * image.width + column);
                int px = x + column;
                int py = y + row;
                if (pixel + 1 != transparent && px < panel.width && py < panel.height) {
                    int at = py * panel.width + px;
                    panel.bits[at / 8] = (byte) (pixel == 1 ? panel.bits[at / 8] | 0x80 >> at % 8
                            : panel.bits[at / 8] & ~(0x80 >> at % 8));
                }
            }
        }
    }

    private Panel panel(int number, int min, String statusIfEmpty) {
        Panel panel = panels[range(number, min, 4)];
        if (panel == null) {
            throw new Status(statusIfEmpty);
        }
        return panel;
    }

    private static int slot(String value) {
        return range(Integer.parseInt(value), 1, 4);
    }

    private static int size(String value, int max) {
        return range(Integer.parseInt(value), 1, max);
    }

    // ---- helpers --------------------------------------------------------------------------

    /** A reply's status other than success. */
    private static final class Status extends RuntimeException {
        final String code;

        Status(String code) {
            super(code, null, false, false);
            this.code = code;
        }
    }

    private static byte[] ok(String name, String fields) {
        return ascii(name + "," + OK + fields);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static Map<String, String> params(String list) {
        Map<String, String> map = new TreeMap<>();
        for (String item : list.split(",")) {
            map.put(item.substring(0, 2), item.substring(3));
        }
        return map;
    }

    /** "id#value" for each id asked (all when none is), leaving out ids the reader doesn't have. */
    private static String get(Map<String, String> map, String[] ids) {
        StringBuilder sb = new StringBuilder();
        for (String id : ids.length == 0 ? map.keySet().toArray(new String[0]) : ids) {
            if (map.containsKey(id)) {
                sb.append(',').append(id).append('#').append(map.get(id));
            }
        }
        return sb.toString();
    }

    /** Stores each "id#value"; an unknown id or a token without '#' changes nothing. */
    private static void set(Map<String, String> map, String[] items) {
        Map<String, String> next = new TreeMap<>(map);
        for (String item : items) {
            int hash = item.indexOf('#');
            if (hash < 0 || !map.containsKey(item.substring(0, hash))) {
                throw new Status(INVALID_COMMAND);
            }
            next.put(item.substring(0, hash), item.substring(hash + 1));
        }
        map.putAll(next);
    }

    /** A two-digit code 00..max. */
    private static int code(String value, int max) {
        return range(Integer.parseInt(value, 16), 0, max);
    }

    private static int range(int value, int min, int max) {
        if (value < min || value > max) {
            throw new Status(INVALID_COMMAND);
        }
        return value;
    }

    /** The bytes after the n-th comma (a binary tail after a text head). */
    private static byte[] tail(byte[] payload, int commas) {
        for (int i = 0; i < payload.length; i++) {
            if (payload[i] == ',' && --commas == 0) {
                return Arrays.copyOfRange(payload, i + 1, payload.length);
            }
        }
        throw new Status(INVALID_COMMAND);
    }

    private static int bit(byte[] bytes, int at) {
        return (bytes[at / 8] >> (7 - at % 8)) & 1;
    }

    private static void le(ByteArrayOutputStream p, long value, int size) {
        for (int i = 0; i < size; i++) {
            p.write((int) (value >> (8 * i)));
        }
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
