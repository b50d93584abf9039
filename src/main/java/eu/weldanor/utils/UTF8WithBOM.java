package eu.weldanor.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.file.Files;
import java.nio.file.Path;

/** A UTF-8 PrintWriter that starts the file with a byte order mark, so spreadsheets detect the encoding. */
public class UTF8WithBOM extends PrintWriter {

    public UTF8WithBOM(Path path) throws IOException {
        super(Files.newBufferedWriter(path));
        write('\uFEFF');
    }
}
