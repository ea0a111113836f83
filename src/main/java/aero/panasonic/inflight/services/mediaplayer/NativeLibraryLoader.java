/*
 * Copies a CPU- and platform-specific set of native .so files from the APK's assets into the app's
 * files directory and records the outcome in a static flag. load prepares the directory,
 * copyLibraries picks the asset folder from the CPU value, buildLibraryList builds the wanted file
 * names from codecMode, the CPU value and the platform value, and copyAssetEntry writes out each
 * asset whose name matches. The static fields loaded and codecMode carry state between calls;
 * codecMode starts at 1 and load writes back the value it read.
 */
package aero.panasonic.inflight.services.mediaplayer;

import aero.panasonic.inflight.services.utils.DeviceInfo;
import aero.panasonic.inflight.services.utils.Log;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

/**
 * This class is used to install NexStreaming dynamic libraries.
 */
class NativeLibraryLoader {
    @SuppressWarnings("FieldCanBeLocal")
    private static String TAG = "י";

    /**
     * Cleared at the start of each load and set only when copyLibraries returns true; individual
     * copy failures do not clear it because copyAssetEntry catches them.
     */
    private static boolean loaded = false;
    /**
     * Chooses the codec list in buildLibraryList: 1 gives the full list, 2 the "in_" subset, any
     * other value the combined list.
     */
    private static int codecMode = 1;

    /**
     * Get loaded flag of dynamic libraries
     *
     * @return loaded flag
     */
    static boolean isLoaded() {
        return loaded;
    }

    /**
     * Copies the dynamic libraries from the assets to the application's files directory.
     *
     * @param context Application context
     * @return always 0
     */
    static int load(Context context) {
        // Trailing "/" lets file names be appended directly, as in inPath + curLibN in
        // copyLibraries.
        String tempLibPath = context.getFilesDir().getAbsolutePath() + "/";
        int totalLibType = codecMode;

        Log.v(TAG, " Load () is called..  + " + totalLibType);
        // Reset before copying so a failed load leaves the flag false even after an earlier
        // success.
        loaded = false;
        codecMode = totalLibType;

        File tempLibraryFolder = new File(tempLibPath);
        // The mkdir result is only logged; if the directory is still missing, the failure shows up
        // later when copyAssetEntry cannot open its output file.
        if (!tempLibraryFolder.exists()) {
            Log.v(TAG, "Creating Library Installation Directory");
            if (tempLibraryFolder.mkdir()) {
                Log.v(TAG, "Directory created");
            }
        }

        if (copyLibraries(tempLibPath, context)) {
            Log.d(TAG, "Success Load Shared Library!");
            loaded = true;
        } else {
            Log.e(TAG, "failed installing shared libraries...");
        }

        // The return value ignores the outcome; isLoaded reports whether copying succeeded.
        return 0;
    }

    /**
     * Extracts n number of libraries depending on codec mode to a specific folder
     *
     * @param inPath  Folder the libraries are extracted to
     * @param context Application context
     * @return Boolean - success/failure in copying libs
     */
    private static boolean copyLibraries(String inPath, Context context) {
        ArrayList<String> mCodecName = new ArrayList<>();
        String tempLibSourcePath = "armeabi";
        int platformVer;

        // CPU values of 86 or more use the "x86" asset folder; lower values, including the ARM
        // values 7, 6 and 5, use "armeabi".
        if (DeviceInfo.getCPUInfo() >= 86) {
            tempLibSourcePath = "x86";
        }

        platformVer = DeviceInfo.getPlatformInfo();
        buildLibraryList(mCodecName, platformVer, DeviceInfo.getCPUInfo());

        try {
            Log.v(TAG, " copy start ! ");
            String[] listOfAssets;

            AssetManager assetManager = context.getAssets();
            listOfAssets = assetManager.list(tempLibSourcePath);
            // Copies each asset whose name equals an entry in the built list; listed names with no
            // matching asset are skipped without notice.
            for (String curLibN : listOfAssets) {
                for (int j = 0; j < mCodecName.size(); j++) {
                    String curCodec = mCodecName.get(j);
                    if (curLibN.equals(curCodec)) {
                        Log.v(TAG, " lib path : " + inPath);
                        copyAssetEntry(assetManager, curLibN, tempLibSourcePath, inPath + curLibN);
                    }
                }
            }
            // True even if some copies failed, since copyAssetEntry swallows its own errors; only
            // an IOException from listing the assets gives false.
            return true;
        } catch (IOException e) {
            Log.exception(e);
            return false;
        }
    }

    /**
     * Builds the list of library file names required for the codec mode, platform and CPU
     *
     * @param codecName      List the library file names are added to
     * @param platformVer    Platform Version #
     * @param platformCpuVer CPU type of the device (7, 6 and 5 are ARM variants)
     * @return Boolean flag - always true
     */
    private static boolean buildLibraryList(ArrayList<String> codecName, int platformVer, int platformCpuVer) {
        // ARM base names here lack a CPU suffix and are completed in the loop below; x86 names are
        // already full file names.
        ArrayList<String> tmpcodecName = new ArrayList<>();
        Log.v(TAG, " initializeSharedLibrary()   current  : " + codecMode);

        if (codecMode == 1) {
            if (platformCpuVer == 7 ||
                    platformCpuVer == 6 ||
                    platformCpuVer == 5) {
                tmpcodecName.add("libnexcal_aac_armv");
                tmpcodecName.add("libnexcal_h264_armv");
                tmpcodecName.add("libnexcal_hevc_armv");
                tmpcodecName.add("libnexcal_mp3_armv");
                tmpcodecName.add("libnexcal_ac3_armv");
                tmpcodecName.add("libnexcal_amr_armv");
                tmpcodecName.add("libnexcal_divx_armv");
                tmpcodecName.add("libnexcal_wma_armv");
                tmpcodecName.add("libnexcal_wmv_armv");
                tmpcodecName.add("libnexcal_dts_armv");
                tmpcodecName.add("libnexcal_mpeg2_armv");
            } else {
                tmpcodecName.add("libnexcal_aac_x86.so");
                tmpcodecName.add("libnexcal_h264_x86.so");
                tmpcodecName.add("libnexcal_mp3_x86.so");
            }
        } else if (codecMode == 2) {
            if (platformCpuVer == 7 ||
                    platformCpuVer == 6 ||
                    platformCpuVer == 5) {
                tmpcodecName.add("libnexcal_in_amr_armv");
                tmpcodecName.add("libnexcal_in_aac_armv");
                tmpcodecName.add("libnexcal_in_mp3_armv");
            } else {
                tmpcodecName.add("libnexcal_in_aac_x86.so");
                tmpcodecName.add("libnexcal_in_amr_x86.so");
                tmpcodecName.add("libnexcal_in_mp3_x86.so");
            }
        } else {
            if (platformCpuVer == 7 ||
                    platformCpuVer == 6 ||
                    platformCpuVer == 5) {
                tmpcodecName.add("libnexcal_aac_armv");
                tmpcodecName.add("libnexcal_h264_armv");
                tmpcodecName.add("libnexcal_mp3_armv");
                tmpcodecName.add("libnexcal_ac3_armv");
                tmpcodecName.add("libnexcal_amr_armv");
                tmpcodecName.add("libnexcal_divx_armv");
                tmpcodecName.add("libnexcal_wma_armv");
                tmpcodecName.add("libnexcal_wmv_armv");
                tmpcodecName.add("libnexcal_dts_armv");
                tmpcodecName.add("libnexcal_mpeg2_armv");
                tmpcodecName.add("libnexcal_in_amr_armv");
                tmpcodecName.add("libnexcal_in_aac_armv");
                tmpcodecName.add("libnexcal_in_mp3_armv");
                tmpcodecName.add("libnexcal_hevc_armv");
            } else {
                tmpcodecName.add("libnexcal_aac_x86.so");
                tmpcodecName.add("libnexcal_h264_x86.so");
                tmpcodecName.add("libnexcal_mp3_x86.so");
            }
        }

        Log.v(TAG, "PreLoad. codecMode: " + codecMode);
        for (String aTmpcodecName : tmpcodecName) {
            // ARM names get the CPU number plus ".so", e.g. "libnexcal_aac_armv" with CPU 7
            // becomes "libnexcal_aac_armv7.so"; for CPU 5 the ac3 library is left out; other CPU
            // values take the name unchanged.
            if (platformCpuVer == 7) {
                codecName.add(aTmpcodecName + "7.so");
            } else if (platformCpuVer == 6) {
                codecName.add(aTmpcodecName + "6.so");
            } else if (platformCpuVer == 5) {
                if (!aTmpcodecName.equals("libnexcal_ac3_armv")) {
                    codecName.add(aTmpcodecName + "5.so");
                }
            } else {       /* X86 */
                codecName.add(aTmpcodecName);
            }
        }

        // Caption and subtitle libraries are added for every codec mode, choosing ARM or x86 names
        // by CPU value.
        if (platformCpuVer == 7 ||
                platformCpuVer == 6 ||
                platformCpuVer == 5) {
            codecName.add("libnexcal_closedcaption.so");
            codecName.add("libnexcal_3gpp.so");
            codecName.add("libnexcal_ttml.so");
            codecName.add("libnexcal_webvtt.so");
        } else {
            codecName.add("libnexcal_closedcaption_x86.so");
            codecName.add("libnexcal_3gpp_x86.so");
            codecName.add("libnexcal_ttml_x86.so");
            codecName.add("libnexcal_webvtt_x86.so");
        }

        Log.v(TAG, "Codec Length size: " + codecName.size());
        Log.v(TAG, "SDK Version :" + platformVer);
        // The audio renderer library is added in every case.
        codecName.add("libnexralbody_audio.so");

        // One video renderer library is chosen by platform value: 22 or less gives cu, 23 to 33
        // ec, 34 fr, 35 gb, 48 opengl, and every other value nw; e.g. 28 gives
        // libnexralbody_video_ec.so.
        if (platformVer <= 22)
            codecName.add("libnexralbody_video_cu.so");
        else if (platformVer > 22 && platformVer <= 33)
            codecName.add("libnexralbody_video_ec.so");
        else if (platformVer == 34)
            codecName.add("libnexralbody_video_fr.so");
        else if (platformVer == 35)
            codecName.add("libnexralbody_video_gb.so");
        else if (platformVer == 48)
            codecName.add("libnexralbody_video_opengl.so");
        else if (platformVer == 64)
            codecName.add("libnexralbody_video_nw.so");
        else
            codecName.add("libnexralbody_video_nw.so");

        // Platform values 34 and 35 also get fr3 on top of their own video library.
        if (platformVer == 34 || platformVer == 35)
            codecName.add("libnexralbody_video_fr3.so");

        // For the listed codec modes, extra libraries are picked by platform value: 35 gets the gb
        // pair, 64 the ics pair, and every other value the three jb libraries.
        if (codecMode == 1
                || codecMode == 2
                || codecMode == 3
                || codecMode == 4
                || codecMode == 11
                || codecMode == 12
                || codecMode == 13) {


            if (platformVer == 35) {
                codecName.add("libnexcal_oc_gb.so");
                codecName.add("libnexral_surf_gb.so");
            } else if (platformVer == 64) {
                codecName.add("libnexcal_oc_ics.so");
                codecName.add("libnexral_nw_ics.so");
            } else {
                codecName.add("libnexcal_oc_jb.so");
                codecName.add("libnexral_nw_jb.so");
                codecName.add("libnexcralbody_mc_jb.so");
            }
        }

        // These libraries are added whatever the mode, CPU or platform value.
        codecName.add("libasfplayreadydescramblesample_jni.so");
        codecName.add("libdeceuvdescramblesample_jni.so");
        codecName.add("libdrmsample_jni.so");
        codecName.add("libgethttpauthinfosample_jni.so");
        codecName.add("libgetkeyextsample_jni.so");
        codecName.add("libgetpdblocksample_jni.so");
        codecName.add("libgetplaylistinfosample_jni.so");
        codecName.add("libHLSAES128Descramblesample_jni.so");
        codecName.add("libhlstsdescramblesample_jni.so");
        codecName.add("libHttpRetrieveStoreDataCallbackSample_jni.so");
        codecName.add("libmpddescramblesample_jni.so");
        codecName.add("libnexadaptation_layer_for_dlsdk.so");
        codecName.add("libnexplayerengine.so");
        codecName.add("libnexalfactory.so");
        codecName.add("libnexthumbnail.so");
        codecName.add("libpiffplayreadydescramblesample_jni.so");
        codecName.add("libregisterdlapiexsample_jni.so");
        codecName.add("libremotefileiosample_jni.so");
        codecName.add("libsmoothstreamfragmentdescramblesample_jni.so");
        codecName.add("libsmoothstreamplayreadydescramblesample_jni.so");

        Log.v(TAG, "Length size" + codecName.size());
        // Always true; copyLibraries does not read the result.
        return true;
    }

    /**
     * Extract one lib to a specific folder
     *
     * @param assetManager Instance of AssetManager
     * @param curLibN      Lib name to extract
     * @param sourcePath   Asset folder of the lib to be extracted
     * @param destPath     Destination file path
     */
    private static void copyAssetEntry(AssetManager assetManager, String curLibN, String sourcePath, String destPath) {
        InputStream inputStream = null;
        // Copies in 8192-byte chunks, writing only the count each read returns.
        byte[] tempFileBuffer = new byte[8192];
        int tmpCounter = 0;
        String tmpFullPath = sourcePath + "/";
        File newFile = new File(destPath);
        OutputStream fileOutputStream = null;

        try {
            // The output is opened before the asset, so if it cannot be created the method returns
            // without reading anything; an existing file at destPath is overwritten.
            fileOutputStream = new FileOutputStream(newFile);
        } catch (Exception e) {
            Log.d(TAG, " logerror");
            Log.e(TAG, e.getMessage());
            return;
        }

        try {
            // Asset path is folder plus name, e.g. "armeabi/libnexplayerengine.so".
            inputStream = assetManager.open(tmpFullPath + curLibN);
            if (inputStream != null) {
                while ((tmpCounter = inputStream.read(tempFileBuffer)) != -1) {
                    fileOutputStream.write(tempFileBuffer, 0, tmpCounter);
                }
                fileOutputStream.flush();
                // Streams are closed here on success and again in finally, which also covers the
                // exception path.
                inputStream.close();
                fileOutputStream.close();
            }
        } catch (Exception e) {
            // Errors are logged and swallowed, so the caller cannot tell a failed copy apart, and
            // a partly written file may be left behind.
            Log.e(TAG, e.getMessage() + "");
        } finally {
            try {
                if (inputStream != null) inputStream.close();
            } catch (IOException ignored) {
            }
            try {
                fileOutputStream.close();
            } catch (IOException ignored) {
            }
        }
        Log.d(TAG, "copyAPKEntry2Path end");
    }
}
