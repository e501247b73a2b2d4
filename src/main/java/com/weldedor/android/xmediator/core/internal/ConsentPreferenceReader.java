/*
 * Listens to the app's default shared preferences for six IAB consent keys. The latest value of
 * each key is cached in an atomic field, and every change is pushed straight to each ConfigHolder
 * in listeners. applyTo replays the cached values to a holder. Nothing arrives until register has
 * attached this object as a change listener, and registering does not read the values already
 * stored, so the cache stays unset until a key changes.
 */
package com.weldedor.android.xmediator.core.internal;

import android.app.Application;
import android.content.SharedPreferences;

import com.drabenex.xmediator.core.utils.XMediatorToggles;
import com.drabenex.xmediator.core.utils.logging.XMediatorLogger;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineScope;

/**
 * Reads IAB consent values from the application's default shared preferences and forwards
 * them to the registered {@link ConfigHolder}s.
 */
public final class ConsentPreferenceReader implements SharedPreferences.OnSharedPreferenceChangeListener {
   public final Application application;
   /**
    * Holders that get every change; they are read by index on each callback.
    */
   public final ArrayList listeners;
   public final AtomicReference tcString;
   public final AtomicReference addtlConsent;
   /**
    * -1 is the unset marker, and it is also used after the key is removed or the preferences are
    * cleared.
    */
   public final AtomicInteger gdprApplies;
   public final AtomicReference usPrivacy;
   public final AtomicReference gppString;
   public final AtomicReference gppSectionId;
   /**
    * Lazy, so the preferences file is opened on first use, which is in register.
    */
   public final Lazy<SharedPreferences> preferences;

   public ConsentPreferenceReader(Application application, CoroutineScope scope) {
      this.application = application;
      this.listeners = new ArrayList();
      this.tcString = new AtomicReference(null);
      this.addtlConsent = new AtomicReference(null);
      this.gdprApplies = new AtomicInteger(-1);
      this.usPrivacy = new AtomicReference(null);
      this.gppString = new AtomicReference(null);
      this.gppSectionId = new AtomicReference(null);
      // The package name plus "_preferences" is the file Android uses for default preferences;
      // mode 0 is MODE_PRIVATE.
      this.preferences = LazyKt.lazy(() -> this.application.getApplicationContext().getSharedPreferences(this.application.getApplicationContext().getPackageName() + "_preferences", 0));
   }

   /**
    * Copies only values that are set; a null string or a -1 gdprApplies leaves the holder's own
    * value as it is. TC and AC strings also go to the holder's listener channels through putValue,
    * while US privacy and the GPP values are only set.
    */
   public void applyTo(ConfigHolder holder) {
      String tc = (String)this.tcString.get();
      if (tc != null) {
         XMediatorLogger.INSTANCE.debug_brL6HTI(ConsentLogging.TAG, () -> StringConcat.concat("Inform last TCString: ", tc));
         holder.delegate.tcString.set(tc);
         holder.delegate.tcStringListeners.putValue(tc);
      }

      String addtl = (String)this.addtlConsent.get();
      if (addtl != null) {
         XMediatorLogger.INSTANCE.debug_brL6HTI(ConsentLogging.TAG, () -> StringConcat.concat("Inform last ACString: ", addtl));
         holder.delegate.addtlConsent.set(addtl);
         holder.delegate.addtlConsentListeners.putValue(addtl);
      }

      String privacy = (String)this.usPrivacy.get();
      if (privacy != null) {
         XMediatorLogger.INSTANCE.debug_brL6HTI(ConsentLogging.TAG, () -> StringConcat.concat("Inform last USPrivacy: ", privacy));
         holder.delegate.usPrivacy.set(privacy);
      }

      String gpp = (String)this.gppString.get();
      if (gpp != null) {
         XMediatorLogger.INSTANCE.debug_brL6HTI(ConsentLogging.TAG, () -> StringConcat.concat("Inform last GPPString: ", gpp));
         holder.delegate.gppString.set(gpp);
      }

      String sectionId = (String)this.gppSectionId.get();
      if (sectionId != null) {
         XMediatorLogger.INSTANCE.debug_brL6HTI(ConsentLogging.TAG, () -> StringConcat.concat("Inform last GPPSectionId: ", sectionId));
         holder.delegate.gppSectionId.set(sectionId);
      }

      int applies = this.gdprApplies.get();
      if (applies != -1) {
         holder.delegate.gdprApplies.set(applies);
      }

   }

   @Override
   public void onSharedPreferenceChanged(SharedPreferences preferences, String key) {
      if (key != null) {
         switch(key.hashCode()) {
         // The case is picked by hashCode, and equals then confirms the key, because a different
         // string could share the same hash.
         case 1218895378:
            if (key.equals("IABTCF_TCString")) {
               // Besides being set, the TC string is pushed into tcStringListeners so that its
               // observers are told as well.
               notifyKeyChanged(preferences, key, (Function1<String, Unit>)value -> {
                  this.tcString.set(value);
                  int size = this.listeners.size();
                  for (int i = 0; i < size; i++) {
                     ConfigHolder holder = (ConfigHolder)this.listeners.get(i);
                     holder.delegate.tcString.set(value);
                     holder.delegate.tcStringListeners.putValue(value);
                  }

                  return Unit.INSTANCE;
               });
            }
            break;
         case 83641339:
            if (key.equals("IABTCF_gdprApplies")) {
               // Read as an int rather than a string, so it bypasses notifyKeyChanged, with -1 as
               // the value when the key is absent.
               int value = preferences.getInt(key, -1);
               XMediatorLogger.INSTANCE.debug_brL6HTI(ConsentLogging.TAG, () -> "Key Changed: " + key + " with value: " + value);
               this.gdprApplies.set(value);
               int size = this.listeners.size();
               for (int i = 0; i < size; i++) {
                  ((ConfigHolder)this.listeners.get(i)).delegate.gdprApplies.set(value);
               }
            }
            break;
         case 126060329:
            // GPP keys are honoured only while the toggle is on; when it is off, changes are
            // dropped and the cache keeps its earlier value.
            if (key.equals("IABGPP_GppSID") && XMediatorToggles.INSTANCE.isConsentGppStringEnabled()) {
               notifyKeyChanged(preferences, key, (Function1<String, Unit>)value -> {
                  this.gppSectionId.set(value);
                  int size = this.listeners.size();
                  for (int i = 0; i < size; i++) {
                     ((ConfigHolder)this.listeners.get(i)).delegate.gppSectionId.set(value);
                  }

                  return Unit.INSTANCE;
               });
            }
            break;
         case 743443760:
            if (key.equals("IABUSPrivacy_String")) {
               notifyKeyChanged(preferences, key, (Function1<String, Unit>)value -> {
                  this.usPrivacy.set(value);
                  int size = this.listeners.size();
                  for (int i = 0; i < size; i++) {
                     ((ConfigHolder)this.listeners.get(i)).delegate.usPrivacy.set(value);
                  }

                  return Unit.INSTANCE;
               });
            }
            break;
         case 2023018157:
            if (key.equals("IABGPP_HDR_GppString") && XMediatorToggles.INSTANCE.isConsentGppStringEnabled()) {
               notifyKeyChanged(preferences, key, (Function1<String, Unit>)value -> {
                  this.gppString.set(value);
                  int size = this.listeners.size();
                  for (int i = 0; i < size; i++) {
                     ((ConfigHolder)this.listeners.get(i)).delegate.gppString.set(value);
                  }

                  return Unit.INSTANCE;
               });
            }
            break;
         case 1342914771:
            if (key.equals("IABTCF_AddtlConsent")) {
               // Like the TC string, the AC string also goes to each holder's
               // addtlConsentListeners.
               notifyKeyChanged(preferences, key, (Function1<String, Unit>)value -> {
                  this.addtlConsent.set(value);
                  int size = this.listeners.size();
                  for (int i = 0; i < size; i++) {
                     ConfigHolder holder = (ConfigHolder)this.listeners.get(i);
                     holder.delegate.addtlConsent.set(value);
                     holder.delegate.addtlConsentListeners.putValue(value);
                  }

                  return Unit.INSTANCE;
               });
            }
            break;
         default:
            break;
         }
      } else {
         // A null key means the preferences were cleared
         XMediatorLogger.INSTANCE.debug_brL6HTI(ConsentLogging.TAG, () -> "Shared Preferences cleared");
         // Sets every cache field back to unset, so a later applyTo replays nothing.
         this.tcString.set(null);
         this.gdprApplies.set(-1);
         this.usPrivacy.set(null);
         this.addtlConsent.set(null);
         this.gppString.set(null);
         this.gppSectionId.set(null);
         // Clears each holder the same way, including null pushes to the TC and AC listener
         // channels, as a normal change would.
         int size = this.listeners.size();
         for (int i = 0; i < size; i++) {
            ConfigHolder holder = (ConfigHolder)this.listeners.get(i);
            holder.delegate.tcString.set(null);
            holder.delegate.tcStringListeners.putValue(null);
            holder.delegate.gdprApplies.set(-1);
            holder.delegate.usPrivacy.set(null);
            holder.delegate.addtlConsent.set(null);
            holder.delegate.addtlConsentListeners.putValue(null);
            holder.delegate.gppString.set(null);
            holder.delegate.gppSectionId.set(null);
         }
      }

   }

   /**
    * Call this once to start receiving changes. SharedPreferences holds listeners weakly, so this
    * reader must stay referenced elsewhere or the callbacks stop.
    */
   public final void register() {
      XMediatorLogger.INSTANCE.debug_brL6HTI(ConsentLogging.TAG, () -> "DefaultConsentReader init");
      this.preferences.getValue().registerOnSharedPreferenceChangeListener(this);
   }

   /**
    * Reads the key as a string, null when absent, logs it, then passes the value to the given
    * update callback.
    */
   public static void notifyKeyChanged(SharedPreferences preferences, String key, Function1 callback) {
      String value = preferences.getString(key, null);
      XMediatorLogger.INSTANCE.debug_brL6HTI(ConsentLogging.TAG, () -> "Key Changed: " + key + " with value: " + value);
      callback.invoke(value);
   }
}
