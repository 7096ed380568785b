/*
 * Stand-in for io.realm.RealmConfiguration of Realm Java, which needs its bytecode enhancer and
 * native code and can't run on the JVM. The name picks the in-memory store (one per name, shared by
 * every instance opened on it); a module limits the classes the store holds; an in-memory
 * configuration loses its data when its last instance closes.
 */
package io.realm;

import io.realm.annotations.RealmModule;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RealmConfiguration {
    final String name;
    final boolean inMemory;
    /** Classes of the module, or null for every RealmObject class (the default module). */
    final Set<Class<?>> schema;

    private RealmConfiguration(Builder builder) {
        this.name = builder.name;
        this.inMemory = builder.inMemory;
        this.schema = builder.schema;
    }

    public static class Builder {
        private String name = "default.realm";
        private boolean inMemory;
        private Set<Class<?>> schema;

        public Builder() {
        }

        public Builder name(String filename) {
            if (filename == null || filename.isEmpty()) {
                throw new IllegalArgumentException("A non-empty filename must be provided");
            }
            this.name = filename;
            return this;
        }

        public Builder schemaVersion(long schemaVersion) {
            if (schemaVersion < 0) {
                throw new IllegalArgumentException("Realm schema version numbers must be 0 (zero) or higher. Yours was: " + schemaVersion);
            }
            // Every store starts empty with the classes it is given, so no version is ever older.
            return this;
        }

        /** The in-memory store never meets an older schema, so there is never a migration to skip. */
        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public Builder inMemory() {
            this.inMemory = true;
            return this;
        }

        public Builder modules(Object baseModule) {
            RealmModule module = baseModule.getClass().getAnnotation(RealmModule.class);
            if (module == null) {
                throw new IllegalArgumentException(baseModule.getClass().getCanonicalName() + " is not a RealmModule. Add @RealmModule to the class definition.");
            }
            this.schema = new HashSet<>(Arrays.asList(module.classes()));
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}
