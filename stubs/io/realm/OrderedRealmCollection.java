/*
 * Stand-in for io.realm.OrderedRealmCollection of Realm Java, which needs its bytecode enhancer and
 * native code and can't run on the JVM: the ordered list type of RealmResults and RealmList that
 * the adapters take.
 */
package io.realm;

import java.util.List;

public interface OrderedRealmCollection<E> extends List<E> {
}
