/*
 * Static helpers for typed Android calls: they read typed Parcelables from a Bundle by key, build
 * PackageManager flag objects, resolve one fixed content-provider authority and register a
 * back-invoked callback. None of them keeps state.
 */
package app.diagnostics;

import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.talsano.surveys.presentation.date.micro.MicroSurveyPointDateContentView;
import com.talsano.surveys.presentation.fileupload.FileUploadContentSavedState;
import com.talsano.surveys.utils.TalsanoLocalDate;

public abstract class PlatformCompat {
   public static Object readSelectedDate(Bundle bundle) {
      // The typed getParcelable returns null when the key is absent.
      return bundle.getParcelable("selected_date", TalsanoLocalDate.class);
   }

   public static Object readSavedState(Bundle bundle) {
      // This uses the same SAVED_STATE key as readMicroSurveySavedState but expects a different
      // class, so read each bundle with the method that matches what was stored in it.
      return bundle.getParcelable("SAVED_STATE", FileUploadContentSavedState.class);
   }

   public static PackageManager.ApplicationInfoFlags applicationInfoFlags() {
      // 128 is the GET_META_DATA flag, so the application info includes meta-data;
      // packageInfoFlags128 uses the same value for package info.
      return PackageManager.ApplicationInfoFlags.of(128L);
   }

   public static PackageManager.ComponentInfoFlags componentInfoFlags() {
      return PackageManager.ComponentInfoFlags.of(0L);
   }

   public static PackageManager.PackageInfoFlags packageInfoFlags() {
      return PackageManager.PackageInfoFlags.of(0L);
   }

   public static ProviderInfo resolveCommonDataProvider(PackageManager manager, PackageManager.ComponentInfoFlags flags) {
      // Returns null when no provider with this authority is installed.
      return manager.resolveContentProvider("com.huawei.appmarket.commondata", flags);
   }

   public static Object readMicroSurveySavedState(Bundle bundle) {
      return bundle.getParcelable("SAVED_STATE", MicroSurveyPointDateContentView.SavedState.class);
   }

   public static void registerBackCallback(OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
      // Priority 0 is the platform's default back-callback priority.
      dispatcher.registerOnBackInvokedCallback(0, callback);
   }

   public static PackageManager.PackageInfoFlags packageInfoFlags128() {
      return PackageManager.PackageInfoFlags.of(128L);
   }
}
