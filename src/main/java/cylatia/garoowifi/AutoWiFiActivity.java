/*
 * Lists the SSIDs stored for automatic Wi-Fi on/off, each row with a switch and a delete button,
 * and lets the user add an SSID through an input dialog. onCreate fills a GarooListAdapter from
 * DBAdapter.searchWiFiOnOffSSID. Each row callback then writes its change back through the same
 * DBAdapter, opening it writable just for that call and closing it again. The add dialog's view is
 * kept in mInputView so that the shared onClick handler can read the typed text after the positive
 * button is pressed.
 */
package cylatia.garoowifi;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Dialog buttons arrive at onClick, while list row events arrive at onSwitchChanged and
 * onButtonClick.
 */
public class AutoWiFiActivity extends AppCompatActivity implements GarooListAdapter.ViewHolder.OnClickListener, DialogInterface.OnClickListener {
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private GarooListAdapter mListAdapter;
    private View mInputView;
    /**
     * Its database handle exists only between an open call and the following close, and each
     * method here that queries it brackets the work that way.
     */
    private DBAdapter mDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.function_auto_onoff);
        setSupportActionBar(mToolbar);

        mListAdapter = new GarooListAdapter();
        mListAdapter.setOnClickListener(this);

        mDB = new DBAdapter(this);
        // Read-only access is enough because onCreate only reads, and the cursor is closed before
        // the database.
        mDB.open(false);

        // The query returns one row per distinct (ssid, enable) pair in SSID order, so an SSID
        // stored with different flags for different cells shows up as two rows.
        Cursor c = mDB.searchWiFiOnOffSSID();
        if (c.moveToFirst()) {
            do {
                // ssid
                int ssidIndex = 0;
                String ssid = c.getString(ssidIndex);

                // on/off
                int onOffIndex = 1;
                String onoff = c.getString(onOffIndex);

                // The flag is stored as the text from Boolean.toString, so "true" gives a checked
                // switch and any other text gives an unchecked one.
                GarooListAdapter.Item item = new GarooListAdapter.Item(Boolean.parseBoolean(onoff), ssid);
                mListAdapter.addItem(item);
            } while (c.moveToNext());
        }
        c.close();
        mDB.close();

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mListAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_add) {
            showDialog();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSwitchChanged(CompoundButton buttonView, boolean isChecked, int position) {
        // The in-memory item is updated along with the table. updateWiFiOnOff matches on SSID
        // alone, so the flag changes for every cell registered with that SSID.
        GarooListAdapter.Item item = mListAdapter.getItem(position);
        item.setChecked(isChecked);

        mDB.open(true);
        mDB.updateWiFiOnOff(item.getText(), item.isChecked());
        mDB.close();
    }

    @Override
    public void onButtonClick(View v, int position) {
        // The item is read before removal because its text is the key for deleteWiFiOnOff, which
        // drops every cell row stored for that SSID.
        GarooListAdapter.Item item = mListAdapter.getItem(position);
        mDB.open(true);
        mDB.deleteWiFiOnOff(item.getText());
        mDB.close();

        // The database row goes first, then the list row; notifying just this position shifts the
        // rows after it up by one.
        mListAdapter.removeItem(position);
        mListAdapter.notifyItemRemoved(position);
    }

    private void showDialog() {
        // A fresh view is inflated on each call and kept in a field, because the dialog's button
        // callback has no other handle on the EditText.
        mInputView = View.inflate(this, R.layout.input_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_add_ssid);
        builder.setView(mInputView);

        EditText editText = (EditText)mInputView.findViewById(R.id.editText);
        // The field is prefilled with the SSID that GarooWiFi reports for the current connection,
        // so adding the network in use needs no typing.
        editText.setText(GarooWiFi.getCurrentSSID(this));

        builder.setPositiveButton(R.string.add, this);
        builder.setNegativeButton(R.string.cancel, this);

        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The cancel button also calls this method with BUTTON_NEGATIVE, and that case is ignored.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            EditText ssid = (EditText) mInputView.findViewById(R.id.editText);
            String ssidString = ssid.getText().toString();
            // A list row is added only when addWiFiAP reports success; on false nothing is shown.
            if (GarooWiFi.addWiFiAP(this, ssidString)) {
                Toast.makeText(this, R.string.added, Toast.LENGTH_SHORT).show();
                mListAdapter.addItem(new GarooListAdapter.Item(true, ssidString));
                // After addItem the new entry is last: with three rows before the add, the count
                // becomes 4 and index 3 is notified.
                mListAdapter.notifyItemInserted(mListAdapter.getItemCount() - 1);
            }
        }
    }
}
