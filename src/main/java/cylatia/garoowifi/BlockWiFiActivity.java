/*
 * Manages the list of blocked Wi-Fi names. Each row shows a stored name with a switch for its
 * block flag and a delete button, and the menu adds a new name through an input dialog. onCreate
 * reads DBAdapter.searchBlocked into a GarooListAdapter, and the switch and delete callbacks write
 * back to the blocked table, opening the database writable around each change. After each
 * confirmed add, GarooWiFi.blockWiFi is called whether or not the insert succeeded.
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
 * Dialog buttons reach onClick, while list rows reach onSwitchChanged and onButtonClick.
 */
public class BlockWiFiActivity extends AppCompatActivity implements GarooListAdapter.ViewHolder.OnClickListener, DialogInterface.OnClickListener {
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private GarooListAdapter mListAdapter;
    private View mInputView;
    private DBAdapter mDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mToolbar.setTitle(R.string.function_block_wifi);
        setSupportActionBar(mToolbar);

        mListAdapter = new GarooListAdapter();
        mListAdapter.setOnClickListener(this);

        mDB = new DBAdapter(this);
        // Read-only access is enough for loading, and the cursor is closed before the database.
        mDB.open(false);

        // Rows come back in name order with the columns name then block, which match indexes 0 and
        // 1 below.
        Cursor c = mDB.searchBlocked();
        if (c.moveToFirst()) {
            do {
                // name
                int nameIndex = 0;
                String name = c.getString(nameIndex);

                // on/off
                int onOffIndex = 1;
                String checked = c.getString(onOffIndex);

                // The block column holds the text "true" or "false", and Boolean.parseBoolean
                // turns any other text into an unchecked switch.
                GarooListAdapter.Item item = new GarooListAdapter.Item(Boolean.parseBoolean(checked), name);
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
        mDB.open(true);
        GarooListAdapter.Item item = mListAdapter.getItem(position);
        item.setChecked(isChecked);
        // updateBlocked matches the exact name, so only that row's block text changes.
        mDB.updateBlocked(item.getText(), item.isChecked());
        mDB.close();
    }

    @Override
    public void onButtonClick(View v, int position) {
        // The name is taken before the adapter drops the item, since it is the key that
        // deleteBlocked matches exactly.
        GarooListAdapter.Item item = mListAdapter.getItem(position);
        mDB.open(true);
        mDB.deleteBlocked(item.getText());
        mDB.close();

        // The database row is deleted first, then the list row; notifyItemRemoved moves the
        // following rows up by one.
        mListAdapter.removeItem(position);
        mListAdapter.notifyItemRemoved(position);
    }

    private void showDialog() {
        // A new view is made for each dialog and stored so that onClick can read its EditText
        // after the user confirms.
        mInputView = View.inflate(this, R.layout.input_dialog, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.title_add_ssid);
        builder.setView(mInputView);

        EditText editText = (EditText)mInputView.findViewById(R.id.editText);
        // The field is prefilled with the current SSID, so blocking the connected network needs no
        // typing.
        editText.setText(GarooWiFi.getCurrentSSID(this));

        builder.setPositiveButton(R.string.add, this);
        builder.setNegativeButton(R.string.cancel, this);

        builder.show();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (DialogInterface.BUTTON_POSITIVE == which) {
            EditText wifiName = (EditText)mInputView.findViewById(R.id.editText);
            String wifiNameString = wifiName.getText().toString();
            // A separate DBAdapter instance is opened writable just for this insert, and mDB is
            // left untouched.
            DBAdapter db = new DBAdapter(BlockWiFiActivity.this);
            db.open(true);
            // insertBlocked returns -1 for an empty name, for a name that contains any stored
            // name, and for one matched by its LIKE check, so all three cases show the duplicate
            // message.
            if (db.insertBlocked(wifiNameString, true) == -1) {
                Toast.makeText(this, R.string.message_ap_duplicated, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, R.string.added, Toast.LENGTH_SHORT).show();
                mListAdapter.addItem(new GarooListAdapter.Item(true, wifiNameString));
                // The new item sits at the end, so its index is the item count minus one.
                mListAdapter.notifyItemInserted(mListAdapter.getItemCount() - 1);
            }
            db.close();

            // This call runs after the database is closed and regardless of the insert result.
            new GarooWiFi(this).blockWiFi();
        }
    }
}
