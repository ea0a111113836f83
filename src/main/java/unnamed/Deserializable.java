package unnamed;

import java.io.IOException;

/**
 * An object that reads its own fields from a DataReader.
 */
public interface Deserializable {
    void readFrom(DataReader reader) throws IOException;
}
