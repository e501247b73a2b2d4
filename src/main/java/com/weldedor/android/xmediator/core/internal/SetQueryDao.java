/*
 * Suspend operations on a set of ids, each taking a Continuation and returning Object, as Kotlin
 * suspend functions appear from Java.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.Set;

import kotlin.coroutines.Continuation;

public interface SetQueryDao {
  Object deleteByIds(Set ids, Continuation $completion);

  Object loadByIds(Set ids, Continuation $completion);

  Object upsertAll(Set ids, Continuation $completion);

  Object removeStale(Set ids, Continuation $completion);

  Object countByIds(Set ids, Continuation $completion);
}
