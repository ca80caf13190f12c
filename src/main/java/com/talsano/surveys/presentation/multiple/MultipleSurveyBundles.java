/*
 * Gathers static wrappers around typed Android platform calls: reading Parcelables from a Bundle
 * or Intent by key and class, looking up package info, building component flags and GameState
 * objects, and casting to OnBackInvokedCallback. Most Bundle readers share the "SAVED_STATE" key
 * and differ only in the class they request, so each reader expects the state stored under that
 * key to be of its class. The typed getParcelable and getParcelableExtra overloads,
 * PackageInfoFlags, ComponentInfoFlags, GameState and OnBackInvokedCallback exist only on newer
 * Android releases, so callers must check the SDK level before calling these.
 */
package com.talsano.surveys.presentation.multiple;

import android.app.GameState;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Parcelable;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.talsano.surveys.entities.survey.questions.SurveyPoint;
import com.talsano.surveys.presentation.form.micro.MicroSurveyPointFormContentView;
import com.talsano.surveys.presentation.matrix.micro.MicroSurveyPointMatrixContentView;
import com.talsano.surveys.presentation.multiple.micro.MicroSurveyPointMultipleContentView;
import com.talsano.surveys.presentation.nps.micro.MicroSurveyPointNpsContentView;
import com.talsano.surveys.presentation.rating.RatingContentSavedState;
import com.talsano.surveys.presentation.single.micro.MicroSurveyPointSingleContentView;
import com.talsano.surveys.presentation.smileyscale.micro.MicroSurveyPointSmileyScaleContentView;
import com.talsano.surveys.presentation.text.micro.MicroSurveyPointTextContentView;
import com.talsano.surveys.utils.TalsanoLocalDate;

public abstract class MultipleSurveyBundles {
    /**
     * Returns null when the key is absent, and the Object return type leaves the cast to the state
     * class to the caller.
     */
    public static Object readNpsSavedState(Bundle bundle) {
        return bundle.getParcelable("SAVED_STATE", MicroSurveyPointNpsContentView.SavedState.class);
    }

    public static Object readRatingSavedState(Bundle bundle) {
        return bundle.getParcelable("SAVED_STATE", RatingContentSavedState.class);
    }

    public static Object readSingleSavedState(Bundle bundle) {
        return bundle.getParcelable("SAVED_STATE", MicroSurveyPointSingleContentView.SavedState.class);
    }

    public static Object readSmileyScaleSavedState(Bundle bundle) {
        return bundle.getParcelable("SAVED_STATE", MicroSurveyPointSmileyScaleContentView.SavedState.class);
    }

    /**
     * Looks up the package named "android", the platform itself; the flags choose which fields get
     * filled.
     */
    public static PackageInfo getAndroidPackageInfo(PackageManager packageManager, PackageManager.PackageInfoFlags packageInfoFlags) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo("android", packageInfoFlags);
    }

    /**
     * Throws NameNotFoundException when the com.android.vending package is not installed.
     */
    public static PackageInfo getVendingPackageInfo(PackageManager packageManager, PackageManager.PackageInfoFlags packageInfoFlags) throws PackageManager.NameNotFoundException {
        return packageManager.getPackageInfo("com.android.vending", packageInfoFlags);
    }

    /**
     * Discards the result, so the call serves only to throw NameNotFoundException when packageName
     * is not installed; a normal return means the package is present.
     */
    public static void requirePackageInfo(PackageManager packageManager, String packageName, PackageManager.PackageInfoFlags packageInfoFlags) throws PackageManager.NameNotFoundException {
        packageManager.getPackageInfo(packageName, packageInfoFlags);
    }

    /**
     * Wraps the fixed flag bit 8 in the typed ComponentInfoFlags form that the newer
     * PackageManager overloads take.
     */
    public static PackageManager.ComponentInfoFlags getComponentInfoFlags() {
        return PackageManager.ComponentInfoFlags.of(8L);
    }

    /**
     * Argument order differs from the GameState constructor, which takes isLoading first, so
     * callers pass mode, label, quality, isLoading here.
     */
    public static GameState createGameState(int mode, int label, int quality, boolean isLoading) {
        return new GameState(isLoading, mode, label, quality);
    }

    /**
     * Same reordering as above, with only mode and isLoading.
     */
    public static GameState createGameStateSimple(int mode, boolean isLoading) {
        return new GameState(isLoading, mode);
    }

    /**
     * Requests only Parcelable, so any Parcelable extra under name is returned and the caller must
     * cast it; the result is null if it is absent.
     */
    public static Object readParcelableExtra(Intent intent, String name) {
        return intent.getParcelableExtra(name, Parcelable.class);
    }

    /**
     * Reads the "selected_date" extra as a TalsanoLocalDate, or null when the intent lacks it.
     */
    public static Object readSelectedDate(Intent intent) {
        return intent.getParcelableExtra("selected_date", TalsanoLocalDate.class);
    }

    /**
     * Generic form of the readers below for any key, accepting any Parcelable class.
     */
    public static Object readParcelable(Bundle bundle, String key) {
        return bundle.getParcelable(key, Parcelable.class);
    }

    public static Object readMatrixSavedState(Bundle bundle) {
        return bundle.getParcelable("SAVED_STATE", MicroSurveyPointMatrixContentView.SavedState.class);
    }

    public static Object readMultipleSavedState(Bundle bundle) {
        return bundle.getParcelable("SAVED_STATE", MicroSurveyPointMultipleContentView.SavedState.class);
    }

    public static Object readFormSavedState(Bundle bundle) {
        return bundle.getParcelable("SAVED_STATE", MicroSurveyPointFormContentView.SavedState.class);
    }

    public static Object readTextSavedState(Bundle bundle) {
        return bundle.getParcelable("SAVED_STATE", MicroSurveyPointTextContentView.SavedState.class);
    }

    /**
     * Equivalent to readParcelable with the "SAVED_STATE" key, so it accepts whichever state class
     * was stored there.
     */
    public static Object getSavedStateParcelable(Bundle bundle) {
        return bundle.getParcelable("SAVED_STATE", Parcelable.class);
    }

    /**
     * Uses the separate "SURVEY_POINT" key, so the survey point and the view state can sit in one
     * Bundle without overwriting each other.
     */
    public static Object readSurveyPoint(Bundle bundle) {
        return bundle.getParcelable("SURVEY_POINT", SurveyPoint.class);
    }

    public static OnBackInvokedCallback toBackCallback(Object callback) {
        // This is an unchecked cast: callback must already implement OnBackInvokedCallback, or
        // ClassCastException is thrown.
        return (OnBackInvokedCallback) callback;
    }
}
