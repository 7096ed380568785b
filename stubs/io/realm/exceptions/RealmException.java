/*
 * Stand-in for io.realm.exceptions.RealmException of Realm Java, which needs its bytecode enhancer
 * and native code and can't run on the JVM. The in-memory store throws it for a duplicate primary
 * key and for a failed asynchronous transaction.
 */
package io.realm.exceptions;

public class RealmException extends RuntimeException {
    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
