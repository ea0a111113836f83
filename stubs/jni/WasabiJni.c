/*
 * Stand-in for the native runtime of Intertrust Wasabi (libWasabiJni), which a device with the
 * aircraft's DRM runtime carries. It is empty: the build compiles it with gcc into
 * target/native/libWasabiJni.so, which is on java.library.path, so that the app's
 * System.loadLibrary("WasabiJni") check finds the runtime as such a device would.
 */
