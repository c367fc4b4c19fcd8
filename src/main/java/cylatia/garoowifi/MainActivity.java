/*
 * Builds the main screen: a toolbar set as the action bar and a vertical RecyclerView of feature
 * cards, each card made with this activity as its context.
 */
package cylatia.garoowifi;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;

import cylatia.garoowifi.card.AutoWiFiCard;
import cylatia.garoowifi.card.BlockWiFiCard;

/**
 * The launcher's screen: a card for each feature.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));

        CardViewAdapter adapter = new CardViewAdapter();
        // The auto card is added before the block card, and the tests read it as the first child
        // and the block card as the second.
        adapter.addCard(new AutoWiFiCard(this));
        adapter.addCard(new BlockWiFiCard(this));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
    }
}
