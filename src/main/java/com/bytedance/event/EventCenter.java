/*
 * Entry point and shared contracts for the event pipeline. create stores the Android context in a
 * holder and then builds the filter from a Config, while setDebug flips a global switch. Config
 * gathers the name, executor source, cipher, table registrations, timeout and retry limit through
 * chained setters. Once setLocked(true) is called, every setter silently ignores changes, so all
 * configuration must happen before locking. The nested interfaces let callers plug in threading,
 * id generation, encryption and query result delivery.
 */
package com.bytedance.event;

import android.content.Context;

import com.bytedance.event.debug.ContextHolder;
import com.bytedance.event.debug.DebugSwitch;
import com.bytedance.event.debug.EventFilterImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;

public class EventCenter {

    public static EventFilter create(Context context, Config config) {
        ContextHolder.init(context);
        return new EventFilterImpl(context, config);
    }

    public static void setDebug(boolean enable) {
        DebugSwitch.setEnabled(enable);
    }

    public interface ExecutorProvider {
        ExecutorService getExecutor();
    }

    public interface IdGenerator {

        void setLastId(String lastId);

        long nextId();
    }

    public interface Cipher {
        byte[] encrypt(byte[] plain);

        byte[] decrypt(byte[] secret);
    }

    public static abstract class Config {
        /**
         * Maps each event class to its table. A later addTable for the same class under a new
         * table name replaces the map entry, while tableNames keeps both names.
         */
        private final HashMap<Class<? extends Event>, EventTable<? extends Event>> tables =
                new HashMap<>();
        /**
         * Names already registered, used to reject a second table with the same name whatever its
         * event class.
         */
        private final HashSet<String> tableNames = new HashSet<>();
        private final String name;
        private ExecutorProvider executorProvider;
        private Cipher cipher;
        private boolean enabled;
        /**
         * While true, every setter returns without changing state. Only setLocked can clear it.
         */
        private boolean locked;
        private boolean secure;
        /**
         * The default timeout of 3000 and the retry limit of 2 hold unless changed before locking.
         */
        private long timeout = 3000;
        private int maxRetryCount = 2;
        private boolean verbose = false;

        public Config(String name) {
            this.name = name;
        }

        public ExecutorProvider getExecutorProvider() {
            return executorProvider;
        }

        public final Config setExecutorProvider(ExecutorProvider executorProvider) {
            if (locked) {
                return this;
            }
            this.executorProvider = executorProvider;
            return this;
        }

        public final String getName() {
            return this.name;
        }

        public final Cipher getCipher() {
            return cipher;
        }

        public final Config setCipher(Cipher cipher) {
            if (locked) {
                return this;
            }
            this.cipher = cipher;
            return this;
        }

        /**
         * The call is ignored when the config is locked or either argument is null. Example:
         * adding a table named "a" for class X and then another table named "a" for class Y keeps
         * only X, and the second call returns with nothing changed.
         */
        public final Config addTable(
                Class<? extends Event> eventClass, EventTable<? extends Event> table) {
            if (locked || eventClass == null || table == null) {
                return this;
            }
            String table_name = table.getTableName();
            if (tableNames.contains(table_name)) {
                return this;
            }
            tableNames.add(table_name);
            tables.put(eventClass, table);
            return this;
        }

        /**
         * Returns the live map itself, so callers can still modify it after the config is locked.
         */
        public final HashMap<Class<? extends Event>, EventTable<? extends Event>> getTables() {
            return tables;
        }

        public final boolean isEnabled() {
            return enabled;
        }

        public final Config setEnabled(boolean enabled) {
            if (locked) {
                return this;
            }
            this.enabled = enabled;
            return this;
        }

        public final void setLocked(boolean locked) {
            this.locked = locked;
        }

        public final Config setSecure(boolean secure) {
            if (locked) {
                return this;
            }
            this.secure = secure;
            return this;
        }

        public abstract boolean isValid();

        public long getTimeout() {
            return timeout;
        }

        public Config setTimeout(long timeout) {
            if (locked) {
                return this;
            }
            this.timeout = timeout;
            return this;
        }

        public int getMaxRetryCount() {
            return maxRetryCount;
        }

        public Config setMaxRetryCount(int maxRetryCount) {
            if (locked) {
                return this;
            }
            this.maxRetryCount = maxRetryCount;
            return this;
        }

        public boolean isVerbose() {
            return verbose;
        }

        /**
         * Unlike the other setters this returns void, so it cannot be chained.
         */
        public void setVerbose(boolean verbose) {
            if (locked) {
                return;
            }
            this.verbose = verbose;
        }
    }

    public interface QueryCallback<T extends Event> {
        void onResult(ArrayList<T> events, boolean has_more);
    }
}
