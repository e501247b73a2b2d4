package com.weldedor.android.xmediator.core.internal;

import android.app.Application;

import kotlin.coroutines.Continuation;
import kotlin.time.Duration;

import kotlinx.coroutines.flow.MutableStateFlow;

public interface SdkInitializer2 {
   /**
    * Suspends for at most the given timeout until the SDK reports it is ready.
    */
   Object awaitReady(Duration timeout, Continuation continuation);

   MutableStateFlow getState();

   void initialize(Application application);

   boolean isInitialized();
}
