package unnamed;

import java.io.IOException;

/**
 * A stream of typed values that a Deserializable reads its fields from.
 */
public interface DataReader {
    int readInt() throws IOException;

    Object readObject(Class<?> type) throws IOException;
}
