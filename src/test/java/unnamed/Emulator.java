package unnamed;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Displayable;

import org.microemu.app.Headless;

import stubs.isds.IsdsServer;

/** Runs the MIDlet in MicroEmulator's headless mode, in this JVM, against the replacement server. */
final class Emulator {
    static IsdsServer server;
    static File home;

    private Emulator() {
    }

    /** Starts the server and the MIDlet with the shipped JAD, its server URLs pointed at the server's port. */
    static void start() throws Exception {
        home = Files.createTempDirectory("ira-home").toFile();
        System.setProperty("user.home", home.getPath());
        System.setProperty("fileconn.dir.private", "file:///c/private/");
        System.setProperty("com.nokia.mid.imei", "004400123456789");
        System.setProperty("com.nokia.mid.mnc", "01");
        System.setProperty("com.nokia.mid.networkID", "Test Network");
        System.setProperty("microedition.platform", "Nokia-Emulator");
        System.setProperty("wireless.messaging.sms.smsc", "+440000000000");
        server = IsdsServer.start(0);
        String jadText = new String(Files.readAllBytes(Paths.get("src/main/jad/InternetRadio.jad")), StandardCharsets.UTF_8)
                .replace("127.0.0.1:8642", "127.0.0.1:" + server.getPort());
        File jad = new File(home, "InternetRadio.jad");
        Files.write(jad.toPath(), jadText.getBytes(StandardCharsets.UTF_8));
        Headless.main(new String[] {"--appclassloader", "system", "--impl", "org.microemu.cldc.file.FileSystem",
                "com.nokia.mid.appl.ira.InternetRadio", "--propertiesjad", jad.getPath()});
        waitFor(() -> current() != null, "the first screen");
    }

    /** The file under the emulator's file system for a file:/// URL. */
    static File file(String url) {
        return new File(home, ".microemulator/filesystem/" + url.substring("file:///".length()));
    }

    static Displayable current() {
        return RadioControl.display == null ? null : RadioControl.display.getCurrent();
    }

    static void waitFor(BooleanSupplier condition, String what) {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
