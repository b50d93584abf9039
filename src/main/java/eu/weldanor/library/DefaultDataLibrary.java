package eu.weldanor.library;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

/** A read-only library around its JAXB root; safe to share between threads. */
public abstract class DefaultDataLibrary<T> {

    /** A built-in library; get() loads it once and then returns the cached instance. */
    public interface LibraryEnum<T> {
        T get();
    }

    private static final Map<String, Object> BUILT_IN = new ConcurrentHashMap<>();
    private final T library;

    protected DefaultDataLibrary(T library) {
        this.library = library;
    }

    /** Returns the JAXB root */
    public T getLibrary() {
        return library;
    }

    /**
     * Reads a JAXB root; any error, such as an unknown id reference, fails.
     *
     * @throws IllegalArgumentException if the source is no valid library of that type
     */
    public static <R> R read(Class<R> type, StreamSource source) {
        try {
            Unmarshaller unmarshaller = JAXBContext.newInstance(type).createUnmarshaller();
            unmarshaller.setEventHandler(event -> event.getSeverity() == ValidationEvent.WARNING);
            return unmarshaller.unmarshal(source, type).getValue();
        } catch (JAXBException ex) {
            throw new IllegalArgumentException("Cannot read library " + source.getSystemId(), ex);
        }
    }

    /** Returns the built-in library of a resource beside this class, read on the first call */
    @SuppressWarnings("unchecked")
    static <R, L> L builtIn(String file, Class<R> type, Function<R, L> wrap) {
        return (L) BUILT_IN.computeIfAbsent(file, f -> wrap.apply(
                read(type, new StreamSource(DefaultDataLibrary.class.getResource(f).toExternalForm()))));
    }
}
