package eu.weldanor.library;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.ValidationEvent;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

/**
 * A read-only library around its JAXB root; safe to share between threads.
 *
 * @param <T> the JAXB root type
 */
public abstract class DefaultDataLibrary<T> {

    /** A built-in library; get() loads it once and then returns the cached instance. */
    public interface LibraryEnum<T> {
        T get();
    }

    private final T library;

    protected DefaultDataLibrary(T library) {
        this.library = library;
    }

    /** @return the JAXB root */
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

    /** Reads a built-in library from a resource beside the given class. */
    static <R> R resource(Class<?> owner, String file, Class<R> type) {
        return read(type, new StreamSource(owner.getResource(file).toExternalForm()));
    }
}
