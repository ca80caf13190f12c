package com.n2i.android.ads;

import androidx.annotation.Keep;

/**
 * A class for getting the mobile ads version information.
 */
public class VersionInfo {
    /**
     * Created once when the class loads; getInstance always returns this object.
     */
    private static VersionInfo instance = new VersionInfo();
    private int mMajor = 0;
    private int mMinor = 0;
    private int mMicro = 0;

    VersionInfo() {
        // "0.4.0" yields major 0, minor 4, micro 0. A missing part keeps 0; a non-numeric part
        // throws NumberFormatException during class initialisation.
        String[] versionStrings = "0.4.0".split("\\.");
        if (versionStrings.length > 0) {
            mMajor = Integer.parseInt(versionStrings[0]);
        }

        if (versionStrings.length > 1) {
            mMinor = Integer.parseInt(versionStrings[1]);
        }

        if (versionStrings.length > 2) {
            mMicro = Integer.parseInt(versionStrings[2]);
        }
    }

    static VersionInfo getInstance() {
        return instance;
    }

    /**
     * Returns the major version number.
     */
    @Keep
    public int getMajorVersion() {
        return mMajor;
    }

    /**
     * Returns the micro version number.
     */
    @Keep
    public int getMicroVersion() {
        return mMicro;
    }

    /**
     * Returns the minor version number.
     */
    @Keep
    public int getMinorVersion() {
        return mMinor;
    }

    @Override
    @Keep
    public String toString() {
        // Rebuilds the dotted form from the parsed numbers, giving "0.4.0".
        return mMajor + "." + mMinor + "." + mMicro;
    }
}
