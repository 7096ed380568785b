/*
 * Opens the local person form for a person who is not stored yet, under the toolbar title for
 * adding one.
 */
package tw.com.quarotor.gvface.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import tw.com.quarotor.gvface.R;
import tw.com.quarotor.gvface.beans.LocalPersonBean;

/**
 * A new local person: the form of LocalPersonInfoActivity for a person with a new id.
 */
public class AddLocalPersonActivity extends LocalPersonInfoActivity {

    public static Intent newIntent(Context context) {
        LocalPersonBean localPersonBean = new LocalPersonBean();
        localPersonBean.setId(UUID.randomUUID().toString());
        // The parent's newIntent stores this bean through ConfigSharedPreferencesUtil and targets
        // LocalPersonInfoActivity. setClass changes only the target, so this class's onCreate runs
        // on the same stored bean with its fresh random id.
        return newIntent(context, localPersonBean).setClass(context, AddLocalPersonActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.menu_add_local_person);
    }
}
