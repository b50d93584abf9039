package eu.weldanor.utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

/** Small program-wide helpers. */
public final class Utils {

    /** The program's version, written into version.properties by the Maven build. */
    public static String getApplicationVersion() {
        Properties p = new Properties();
        try (InputStream in = Utils.class.getResourceAsStream("version.properties")) {
            p.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return p.getProperty("version");
    }
}
