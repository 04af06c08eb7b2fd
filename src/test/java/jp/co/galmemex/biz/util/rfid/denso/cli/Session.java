package jp.co.galmemex.biz.util.rfid.denso.cli;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.interop.v3.ExternalServiceClient.CallException;
import jp.co.galmemex.biz.lib.externalserviceprotocolstack.helper.util.BinaryConverter;
import jp.co.galmemex.biz.util.rfid.denso.Host;
import jp.co.galmemex.biz.util.rfid.denso.api.HighLevelApi;
import jp.co.galmemex.biz.util.rfid.denso.api.MidLevelApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.reader.ReaderData;

/**
 * One client session, run by Start. Options (system properties):
 * calls      the calls to make, separated by ';', each a name and its arguments, e.g.
 *            "nfcConnect 5000; setRadioPower 20; getRadioPower; inventoryTag; wait 1000; disconnect".
 *            Arguments follow the function's parameter types: numbers (decimal or 0x hex),
 *            true/false, text ("" is empty), null, bytes as hex, a Bitmap as an image file's path.
 *            Host words: press / release (the reader's trigger), show (the barcode is held
 *            before the reader again), drop (the reader drops its link), wait MS (let MS of
 *            time pass).
 * protocol   the protocol version the client speaks (default 3); hello: its hello params ("[]").
 * permission grant (default) or deny: the user's answer to the permission request.
 * touch      true (default) or false: whether the reader is touched to the phone for nfcConnect.
 * accept     true (default) or false: whether the reader connects to the phone in accept mode.
 * reader     a file with the stand-in reader's name, address, barcode and tags (ReaderData).
 * out        where Bitmap results are written (default target/start-out).
 * documents  a folder copied into the app's external Documents folder before the calls (e.g. one
 *            with RFIDExtensionSP1.ini); afterwards the app's folder is copied to out/documents.
 */
@RunWith(RobolectricTestRunner.class)
public class Session {

    @Test
    public void run() throws IOException {
        String readerFile = System.getProperty("reader");
        Host host = new Host(readerFile == null ? ReaderData.defaults() : ReaderData.load(new File(readerFile)),
                Integer.parseInt(System.getProperty("protocol", "3")), System.getProperty("hello", "[]"));
        host.grantPermission = !System.getProperty("permission", "grant").equals("deny");
        host.touchNfc = Boolean.parseBoolean(System.getProperty("touch", "true"));
        host.acceptConnect = Boolean.parseBoolean(System.getProperty("accept", "true"));
        host.onEvent = e -> System.out.println("* " + e);
        System.out.println("handshake: protocol " + host.protocolVersion);
        String documents = System.getProperty("documents");
        File appDocuments = host.app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS);
        if (documents != null) {
            copy(new File(documents), appDocuments);
        }

        for (String call : System.getProperty("calls", "").split(";")) {
            List<String> words = new ArrayList<>(Arrays.asList(call.trim().split("\\s+")));
            String name = words.remove(0);
            if (name.isEmpty()) {
                continue;
            }
            System.out.println("> " + call.trim());
            switch (name) {
                case "press":
                    host.reader.press();
                    break;
                case "release":
                    host.reader.release();
                    break;
                case "show":
                    host.reader.showBarcode();
                    break;
                case "drop":
                    host.reader.dropLink();
                    break;
                case "wait":
                    host.idle(Long.parseLong(words.get(0)));
                    break;
                default:
                    try {
                        print(name, host.call(name, arguments(name, words)));
                    } catch (CallException e) {
                        System.out.println("< error: " + e.getMessage());
                    }
            }
        }
        host.idle(200);
        host.close();
        if (documents != null) {
            File copied = new File(System.getProperty("out", "target/start-out"), "documents");
            copy(appDocuments, copied);
            System.out.println("documents copied to " + copied);
        }
    }

    /** Copies the files under from into to, keeping their paths. */
    private static void copy(File from, File to) throws IOException {
        try (Stream<Path> paths = Files.walk(from.toPath())) {
            for (Path path : (Iterable<Path>) paths::iterator) {
                Path target = to.toPath().resolve(from.toPath().relativize(path));
                if (Files.isDirectory(path)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(path, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** Reads each word as the type of the parameter it stands for. */
    private static Object[] arguments(String name, List<String> words) {
        Class<?>[] types = parameterTypes(name);
        Object[] args = new Object[words.size()];
        for (int i = 0; i < args.length; i++) {
            String word = words.get(i);
            Class<?> type = (types != null && i < types.length) ? types[i] : String.class;
            if (word.equals("null")) {
                args[i] = null;
            } else if (type == int.class) {
                args[i] = Integer.decode(word);
            } else if (type == boolean.class) {
                args[i] = Boolean.parseBoolean(word);
            } else if (type == byte[].class) {
                args[i] = BinaryConverter.toBytes(word);
            } else if (type == Bitmap.class) {
                args[i] = BitmapFactory.decodeFile(word);
            } else {
                args[i] = word.equals("\"\"") ? "" : word;
            }
        }
        return args;
    }

    private static Class<?>[] parameterTypes(String name) {
        Class<?> api = name.startsWith("intrinsic.") ? MidLevelApi.class : HighLevelApi.class;
        String method = name.substring(name.indexOf('.') + 1);
        for (Method m : api.getMethods()) {
            if (m.getName().equals(method) && !m.isSynthetic()) {
                return m.getParameterTypes();
            }
        }
        return null;
    }

    private static void print(String name, Object result) throws IOException {
        if (result instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) result;
            File dir = new File(System.getProperty("out", "target/start-out"));
            dir.mkdirs();
            File file = new File(dir, name + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("< Bitmap " + bitmap.getWidth() + "x" + bitmap.getHeight() + " written to " + file);
        } else {
            System.out.println("< " + result);
        }
    }
}
