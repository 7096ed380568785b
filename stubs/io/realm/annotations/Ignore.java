/*
 * Stand-in for io.realm.annotations.Ignore of Realm Java, which needs its bytecode enhancer and
 * native code and can't run on the JVM. A field marked with it is not stored: the in-memory store
 * neither copies nor queries it.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}
