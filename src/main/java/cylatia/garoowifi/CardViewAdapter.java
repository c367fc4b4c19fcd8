/*
 * Feeds cards into a RecyclerView, each shown with a title, a text, a switch and an add button. At
 * bind time the card object at that position becomes the holder's listener. Switch changes,
 * add-button clicks and clicks on the card itself are then passed to that card, along with the
 * holder's current layout position. Cards are appended with addCard and read back by index during
 * binding.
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

import cylatia.garoowifi.card.AbastractGarooWiFiCard;

import java.util.ArrayList;
import java.util.List;

public class CardViewAdapter extends RecyclerView.Adapter<CardViewAdapter.ViewHolder> {

    /**
     * The holder listens to its own views and relays each event to whichever OnClickListener was
     * last bound to it.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, Switch.OnCheckedChangeListener{
        protected TextView mTitleTextView;
        protected TextView mTextView;
        protected Switch mSwitch;
        protected Button mAddButton;
        protected OnClickListener mOnClickListener;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            mTitleTextView = (TextView) itemView.findViewById(R.id.titleTextView);
            mTextView = (TextView) itemView.findViewById(R.id.textView);
            mSwitch = (Switch) itemView.findViewById(R.id.switch1);
            mSwitch.setOnCheckedChangeListener(this);
            mAddButton = (Button) itemView.findViewById(R.id.addButton);
            mAddButton.setOnClickListener(this);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // This runs for every change of switch state, including changes made by setChecked
            // during binding.
            mOnClickListener.onSwitchClick(buttonView, isChecked, getLayoutPosition());
        }

        @Override
        public void onClick(View v) {
            // The add button and the whole card share this handler, so the view id decides which
            // callback runs.
            if (v.getId() == R.id.addButton) {
                mOnClickListener.onAddButtonClick((Button)v, getLayoutPosition());
            } else {
                mOnClickListener.onClick(v, getLayoutPosition());
            }
        }

        public static interface OnClickListener {
            public void onClick(View v, int position);
            public void onAddButtonClick(Button button, int position);
            public void onSwitchClick(CompoundButton view, boolean isChecked, int position);
        }
    }

    private List<AbastractGarooWiFiCard> mGarooWiFis = new ArrayList<AbastractGarooWiFiCard>();
    private ViewHolder.OnClickListener mOnClickListener;

    @Override
    public CardViewAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_main, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mTitleTextView.setText(mGarooWiFis.get(position).getName());
        holder.mTextView.setText(mGarooWiFis.get(position).getContent());
        // The listener is set before setChecked. When a recycled switch changes state during
        // binding, the callback therefore reaches the card being bound rather than the card shown
        // before.
        holder.mOnClickListener = mGarooWiFis.get(position);
        holder.mSwitch.setChecked(mGarooWiFis.get(position).isOn());
    }

    @Override
    public int getItemCount() {
        return mGarooWiFis.size();
    }

    /**
     * This does not notify the RecyclerView, so a caller that adds cards after the adapter is
     * attached needs to call a notify method itself.
     */
    public void addCard(AbastractGarooWiFiCard garooWiFi) {
        mGarooWiFis.add(garooWiFi);
    }
}
