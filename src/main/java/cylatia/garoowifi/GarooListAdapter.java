/*
 * Shows named on/off rows in a RecyclerView and turns each user action on a row into one listener
 * call carrying that row's layout position. The adapter owns the Item list. onBindViewHolder
 * copies an item's text and state into a reused ViewHolder and gives that holder the adapter's
 * current listener, so a holder receives a listener set later only on its next bind. addItem and
 * removeItem change only the list and call no notify method, so a RecyclerView shows the change
 * only once the adapter is notified of it.
 */
package cylatia.garoowifi;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of a list screen: a name, its on/off switch and a delete button, all reported to one
 * listener with the row's position.
 */
public class GarooListAdapter extends RecyclerView.Adapter<GarooListAdapter.ViewHolder> {

    /**
     * One row's data: the text is fixed at construction, while the checked state can change and is
     * what the switch shows at the next bind.
     */
    public static class Item {
        private boolean mChecked;
        private String mText;

        public Item(boolean checked, String text) {
            mChecked = checked;
            mText = text;
        }

        public boolean isChecked() {
            return mChecked;
        }

        public void setChecked(boolean checked) {
            mChecked = checked;
        }

        public String getText() {
            return mText;
        }
    }

    /**
     * A holder is reused for many rows, so it keeps no position of its own and reads
     * getLayoutPosition at each event; it listens to its switch and its button from construction
     * on.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Switch.OnCheckedChangeListener {
        protected TextView mTextView;
        protected Switch mSwitch;
        protected Button mDeleteButton;
        /**
         * Set only by onBindViewHolder, so it stays null until the holder is first bound.
         */
        protected OnClickListener mOnClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextView = (TextView) itemView.findViewById(R.id.textView);
            mSwitch = (Switch) itemView.findViewById(R.id.switch1);
            mSwitch.setOnCheckedChangeListener(this);
            mDeleteButton = (Button) itemView.findViewById(R.id.deleteButton);
            mDeleteButton.setOnClickListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            mOnClickListener.onSwitchChanged(buttonView, isChecked, getLayoutPosition());
        }

        @Override
        public void onClick(View v) {
            mOnClickListener.onButtonClick(v, getLayoutPosition());
        }

        /**
         * Both calls carry the row's position at the time of the event, which a receiver can pass
         * to getItem or removeItem.
         */
        public static interface OnClickListener {
            public void onSwitchChanged(CompoundButton buttonView, boolean isChecked, int position);
            public void onButtonClick(View v, int position);
        }
    }

    /**
     * Positions given to the listener index this list. removeItem shifts each later item down one,
     * e.g. after removing position 0 of three items, the old position 2 becomes 1.
     */
    private List<Item> mItems = new ArrayList<Item>();
    private ViewHolder.OnClickListener mOnClickListener;

    @Override
    public GarooListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTextView.setText(mItems.get(position).getText());
        holder.mOnClickListener = mOnClickListener;
        // Showing the stored state is no change by the user, so it reaches no listener.
        holder.mSwitch.setOnCheckedChangeListener(null);
        holder.mSwitch.setChecked(mItems.get(position).isChecked());
        holder.mSwitch.setOnCheckedChangeListener(holder);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnClickListener(ViewHolder.OnClickListener listener) {
        mOnClickListener = listener;
    }

    public void addItem(Item item) {
        mItems.add(item);
    }

    public Item getItem(int position) {
        return mItems.get(position);
    }

    public void removeItem(int position) {
        mItems.remove(position);
    }
}
