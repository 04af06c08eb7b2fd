/*
 * Part of the stand-in for the reader device: what the reader is and what it sees (its Bluetooth
 * name and address, battery level, the barcode in front of it, the tags in its field).
 *
 * File format: plain UTF-8 text, one item per line, "<key> <value>". Blank lines and lines
 * starting with '#' are ignored. Keys:
 *
 *   name <text>                  Bluetooth name (rest of the line)
 *   address <AA:BB:CC:DD:EE:FF>  Bluetooth address
 *   battery <1|2|3>              battery level as VBAT reports it: 1 under 10 %, 2 under 40 %, 3 over 40 %
 *   barcode <letter> <AIM id> <data>
 *                                the barcode in view: symbology letter (Q = QR, A = EAN-13, ...),
 *                                3-char AIM id, then the data (rest of the line)
 *   tag <EPC hex> [tid=<hex>] [user=<hex>] [access=<8 hex>] [kill=<8 hex>] [rssi=<dBm>] [epaper]
 *                                one tag in the field; access and kill passwords default to
 *                                00000000, rssi to -60.0, TID and USER to empty; "epaper" marks
 *                                a tag with an e-paper display
 *
 * Example (the defaults):
 *
 *   name Reader-A
 *   address 00:11:22:AA:BB:CC
 *   battery 3
 *   barcode Q ]Q1 STAND-IN-0001
 *   tag 3074257BF7194E4000001A85 tid=E2000000000000000000A001 user=00000000000000000000000000000000 rssi=-52.5
 *   tag E20000000000000000000002 tid=E2000000000000000000A002 user=... access=12345678 kill=87654321 rssi=-61.0
 *   tag E20000000000000000000003 tid=E2000000000000000000A003 rssi=-68.0 epaper
 */
package standin.reader;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class ReaderData {
    private static final String DEFAULTS = String.join("\n",
            "name Reader-A",
            "address 00:11:22:AA:BB:CC",
            "battery 3",
            "barcode Q ]Q1 STAND-IN-0001",
            "tag 3074257BF7194E4000001A85 tid=E2000000000000000000A001 user=00000000000000000000000000000000"
                    + " rssi=-52.5",
            "tag E20000000000000000000002 tid=E2000000000000000000A002 user=00000000000000000000000000000000"
                    + " access=12345678 kill=87654321 rssi=-61.0",
            "tag E20000000000000000000003 tid=E2000000000000000000A003 rssi=-68.0 epaper");

    public String name;
    public String address;
    public int battery;
    public String barcodeLetter;
    public String barcodeAim;
    public String barcodeData;
    public final List<StandInTag> tags = new ArrayList<>();

    private ReaderData() {
    }

    public static ReaderData defaults() {
        try {
            return parse(DEFAULTS);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static ReaderData load(File file) throws IOException {
        return parse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    private static ReaderData parse(String text) throws IOException {
        ReaderData data = new ReaderData();
        String[] lines = text.split("\r?\n");
        for (int n = 0; n < lines.length; n++) {
            String line = lines[n].trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] item = line.split("\\s+", 2);
            String value = item.length > 1 ? item[1] : "";
            try {
                switch (item[0]) {
                    case "name":
                        data.name = value;
                        break;
                    case "address":
                        data.address = value.toUpperCase();
                        break;
                    case "battery":
                        data.battery = Integer.parseInt(value);
                        break;
                    case "barcode":
                        String[] barcode = value.split(" ", 3);
                        data.barcodeLetter = barcode[0];
                        data.barcodeAim = barcode[1];
                        data.barcodeData = barcode[2];
                        break;
                    case "tag":
                        data.tags.add(tag(value.split("\\s+")));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown key");
                }
            } catch (RuntimeException e) {
                throw new IOException("line " + (n + 1) + ": " + line, e);
            }
        }
        return data;
    }

    private static StandInTag tag(String[] fields) {
        byte[] tid = new byte[0];
        byte[] user = new byte[0];
        int access = 0;
        int kill = 0;
        double rssi = -60.0;
        boolean epaper = false;
        for (int i = 1; i < fields.length; i++) {
            String[] kv = fields[i].split("=", 2);
            switch (kv[0]) {
                case "tid":
                    tid = hex(kv[1]);
                    break;
                case "user":
                    user = hex(kv[1]);
                    break;
                case "access":
                    access = (int) Long.parseLong(kv[1], 16);
                    break;
                case "kill":
                    kill = (int) Long.parseLong(kv[1], 16);
                    break;
                case "rssi":
                    rssi = Double.parseDouble(kv[1]);
                    break;
                case "epaper":
                    epaper = true;
                    break;
                default:
                    throw new IllegalArgumentException("unknown tag field " + kv[0]);
            }
        }
        byte[] epc = hex(fields[0]);
        if (epc.length == 0 || epc.length % 2 != 0) {
            throw new IllegalArgumentException("an EPC is whole 16-bit words");
        }
        return new StandInTag(epc, tid, user, access, kill, (short) Math.round(rssi * 10), epaper);
    }

    static byte[] hex(String s) {
        if (s.length() % 2 != 0) {
            throw new IllegalArgumentException("odd hex length: " + s);
        }
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
