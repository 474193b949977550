/*
 * Provides a debug screen where a typed domain is saved as the instance_url value in the
 * preference table. A writable database handle is opened in onCreate, fetched again in onResume
 * and closed together with its helper in onDestroy. The save button's listener, attached in
 * onViewCreated, writes through that shared handle.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.debug;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.others.DatabaseManager;

public class DebugFragment extends Fragment {

    public static Fragment newInstance() {
        return new DebugFragment();
    }

    EditText mDomainEditText;
    Button mSaveButton;
    DatabaseManager mDatabaseManager;
    SQLiteDatabase mSqLiteDatabase;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mDatabaseManager = new DatabaseManager(getActivity());
        // Opened once here so the save listener can reuse the handle instead of opening the
        // database on every click.
        mSqLiteDatabase = mDatabaseManager.getWritableDatabase();

    }

    @Override
    public void onResume() {
        super.onResume();

        // SQLiteOpenHelper returns its cached database while it is still open, so this usually
        // gives back the same handle; it opens a fresh one if the earlier handle was closed.
        mSqLiteDatabase = mDatabaseManager.getWritableDatabase();

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the helper and the handle that onCreate opened and onResume may have refreshed.
        mDatabaseManager.close();
        if (mSqLiteDatabase != null) {
            mSqLiteDatabase.close();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(R.layout.fragment_debug, container, false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mDomainEditText = view.findViewById(R.id.domain);
        mSaveButton = view.findViewById(R.id.save);
        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks are blocked while the update runs; the button is made clickable again once the
                // update finishes.
                if (mSaveButton.isEnabled()) {
                    mSaveButton.setClickable(false);
                    // Leading and trailing spaces are removed, so an input of only spaces counts
                    // as empty and leaves the stored value unchanged.
                    String domain = mDomainEditText.getText().toString().trim();
                    if (!domain.equals("")){
                        // The domain is bound as a parameter. Only the row whose variable is
                        // instance_url changes, and if no such row exists nothing is written.
                        mSqLiteDatabase.execSQL("UPDATE preference SET value = ? WHERE variable = 'instance_url';", new Object[]{domain});
                    }
                    mSaveButton.setClickable(true);
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
