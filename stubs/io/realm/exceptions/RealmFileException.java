/*
 * Stand-in for io.realm.exceptions.RealmFileException of Realm Java, which needs its bytecode
 * enhancer and native code and can't run on the JVM. Real Realm throws it when a Realm file can't
 * be opened; the in-memory store has no files, so callers only catch it.
 */
package io.realm.exceptions;

public class RealmFileException extends RuntimeException {
}
