package eu.weldanor.utils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/** Writes tables as semicolon-separated UTF-8 text, numbers in the given locale's format. */
public final class CSVExport {

    /** One export column: its header and how a unit gives its cell. */
    public static class CSVData<T> {
        public final String label;
        public final Function<T, ?> function;

        public CSVData(String label, Function<T, ?> function) {
            this.label = label;
            this.function = function;
        }
    }

    /** Writes the header line and one line per row; null cells stay empty. */
    public static void export(List<String> header, List<List<Object>> rows, Locale locale, Path file) {
        NumberFormat numbers = NumberFormat.getInstance(locale);
        numbers.setGroupingUsed(false);
        numbers.setMaximumFractionDigits(6);
        try (PrintWriter out = new PrintWriter(Files.newBufferedWriter(file, StandardCharsets.UTF_8))) {
            Stream.concat(Stream.of(header), rows.stream()).forEach(row -> out.print(row.stream()
                    .map(cell -> cell(cell, numbers)).collect(Collectors.joining(";", "", "\n"))));
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    private static String cell(Object cell, NumberFormat numbers) {
        String text = cell == null ? "" : cell instanceof Number ? numbers.format(cell) : cell.toString();
        return text.matches("(?s).*[;\"\n].*") ? '"' + text.replace("\"", "\"\"") + '"' : text;
    }
}
