package com.facebook.appevents;

/** Stand-in for an analytics SDK's hidden user-data call, which StringPairRunnable makes; that SDK isn't here, so it does nothing. */
public final class UserDataStore {
   private UserDataStore() {
   }

   public static void b(String first, String second) {
   }
}
