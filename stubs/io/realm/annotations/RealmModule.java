/*
 * Stand-in for io.realm.annotations.RealmModule of Realm Java, which needs its bytecode enhancer
 * and native code and can't run on the JVM. A configuration built with such a module holds only
 * the listed classes.
 */
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmModule {
    Class<?>[] classes() default {};
}
