package com.facebook.appevents.suggestedevents;

/** Stand-in for an analytics SDK's hidden click-event call, which StringPairRunnable makes; that SDK isn't here, so it does nothing. */
public final class ViewOnClickListener {
   public static final Companion Companion = new Companion();

   private ViewOnClickListener() {
   }

   public static final class Companion {
      private Companion() {
      }

      public void a(String first, String second) {
      }
   }
}
