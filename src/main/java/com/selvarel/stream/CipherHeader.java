package com.selvarel.stream;

import java.io.IOException;

import unnamed.DataReader;
import unnamed.Deserializable;

public class CipherHeader implements Deserializable {
    /**
     * Selects how {@link TeaInputStream} derives its round keys; 0 uses the default derivation.
     */
    public int keyId;

    /**
     * Initial chaining block for {@link TeaInputStream}.
     */
    public byte[] payload;

    @Override
    public void readFrom(DataReader stream) throws IOException {
        keyId = stream.readInt();
        payload = (byte[]) stream.readObject(byte[].class);
    }
}
