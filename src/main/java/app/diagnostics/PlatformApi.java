/*
 * Static helpers, each wrapping one Android or java.time call, so callers reach font variation
 * settings, job storage and battery constraints, the auto-update notification channel, bitmap
 * colour space, StrictMode unbuffered I/O detection and fixed date-time formats from one place.
 * None of them keeps state; each configures the object it is given or returns a new one.
 */
package app.diagnostics;

import android.app.NotificationChannel;
import android.app.job.JobInfo;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;
import android.graphics.Paint;
import android.os.StrictMode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileAttribute;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;

public abstract class PlatformApi {
   public static void setFontVariation(String settings, Paint paint) {
      paint.setFontVariationSettings(settings);
   }

   public static void createDirectories(Path path, FileAttribute[] attributes) throws IOException {
      // Creates any missing parent directories too; a directory that already exists is not an
      // error.
      Files.createDirectories(path, (FileAttribute[])attributes);
   }

   public static DateTimeFormatter dateTimeFormatterWithZone() {
      // The trailing Z prints the offset as +HHMM, so the values being formatted must carry an
      // offset, as ZonedDateTime and OffsetDateTime do.
      return DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
   }

   public static void setRequiresStorageNotLow(JobInfo.Builder builder, boolean required) {
      builder.setRequiresStorageNotLow(required);
   }

   public static NotificationChannel createUpdateChannel() {
      // Channel id dt_auto_update with importance 3, the platform's default notification
      // importance.
      return new NotificationChannel("dt_auto_update", "App Updates", 3);
   }

   public static ZoneId utcZone() {
      return ZoneId.of("UTC");
   }

   public static DateTimeFormatter dateTimeFormatterMillis() {
      // Millisecond precision, with no zone or offset field in the output.
      return DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");
   }

   public static void setChannelDescription(NotificationChannel channel) {
      channel.setDescription("Notifications for automatic app updates");
   }

   public static void setRequiresBatteryNotLow(JobInfo.Builder builder, boolean required) {
      builder.setRequiresBatteryNotLow(required);
   }

   public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
      options.inPreferredColorSpace = colorSpace;
   }

   public static void enableUnbufferedIoDetection(StrictMode.ThreadPolicy.Builder builder) {
      builder.detectUnbufferedIo();
   }
}
