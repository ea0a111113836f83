package com.intertrust.wasabi.drm;

import com.intertrust.wasabi.ErrorCodeException;
import com.intertrust.wasabi.Runtime;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for Intertrust Wasabi's DRM Engine: personalizes the device from an offline
 * personalization token, whose Url names the personalization file; the device is personalized
 * once it holds a copy of a non-empty one.
 */
public final class Engine {

    private static final Pattern URL = Pattern.compile("<Url>file://([^<]+)</Url>");

    private final File personalization;

    public Engine() throws ErrorCodeException {
        personalization = new File(Runtime.dataDir(), "personalization");
    }

    public boolean isPersonalized() {
        return personalization.length() > 0;
    }

    public void personalize(String token) throws ErrorCodeException {
        Matcher url = URL.matcher(token);
        try {
            byte[] data = url.find() ? Files.readAllBytes(new File(url.group(1)).toPath()) : new byte[0];
            if (data.length == 0) {
                throw new ErrorCodeException("Invalid personalization token");
            }
            Files.write(personalization.toPath(), data);
        } catch (IOException e) {
            throw new ErrorCodeException("Personalization failed: " + e.getMessage());
        }
    }

    public void destroy() {
    }
}
