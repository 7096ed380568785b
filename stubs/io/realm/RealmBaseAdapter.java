/*
 * Stand-in for io.realm.RealmBaseAdapter of Realm's android-adapters, whose Realm core needs the
 * bytecode enhancer and native code and can't run on the JVM. A ListView adapter over an ordered
 * Realm collection; live results redraw the list after each change.
 */
package io.realm;

import android.widget.BaseAdapter;

import androidx.annotation.Nullable;

public abstract class RealmBaseAdapter<T extends RealmModel> extends BaseAdapter {
    @Nullable
    protected OrderedRealmCollection<T> adapterData;
    private final RealmChangeListener<RealmResults<T>> listener;

    public RealmBaseAdapter(@Nullable OrderedRealmCollection<T> data) {
        this.adapterData = data;
        this.listener = results -> notifyDataSetChanged();
        addListener(data);
    }

    private void addListener(OrderedRealmCollection<T> data) {
        if (data instanceof RealmResults) {
            ((RealmResults<T>) data).addChangeListener(listener);
        }
    }

    @Override
    public int getCount() {
        return adapterData == null ? 0 : adapterData.size();
    }

    @Override
    @Nullable
    public T getItem(int position) {
        return adapterData == null ? null : adapterData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /** Shows another collection; the old one's changes are no longer followed. */
    public void updateData(@Nullable OrderedRealmCollection<T> data) {
        if (adapterData instanceof RealmResults) {
            ((RealmResults<T>) adapterData).removeChangeListener(listener);
        }
        this.adapterData = data;
        addListener(data);
        notifyDataSetChanged();
    }
}
