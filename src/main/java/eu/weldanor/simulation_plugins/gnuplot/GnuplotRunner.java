package eu.weldanor.simulation_plugins.gnuplot;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.file.Path;

/** Runs the gnuplot program (must be on the PATH, e.g. Debian's gnuplot-nox). */
public final class GnuplotRunner {

    /**
     * Runs {@code gnuplot script} in the script's folder and waits until it ends; its output goes to
     * this program's console.
     *
     * @throws IOException if gnuplot cannot be started, fails or the wait is interrupted
     */
    public static void launch(Path script) throws IOException {
        Path file = script.toAbsolutePath();
        Process process = new ProcessBuilder("gnuplot", file.getFileName().toString())
                .directory(file.getParent().toFile()).inheritIO().start();
        try {
            int exitCode = process.waitFor();
            if (exitCode != 0) {
                throw new IOException("gnuplot " + file + " exited with " + exitCode);
            }
        } catch (InterruptedException ex) {
            process.destroy();
            Thread.currentThread().interrupt();
            throw new InterruptedIOException("gnuplot " + file + " interrupted");
        }
    }
}
