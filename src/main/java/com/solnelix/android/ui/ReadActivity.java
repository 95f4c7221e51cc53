/*
 * Shows reading notes for the saved language in a grid and opens a tapped note's link in
 * WebClient. Both the action bar button and the "post" menu item open PubReadActivity. requestData
 * empties the adapter before it fetches, so each call replaces the list instead of adding to it.
 */
package com.solnelix.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.adapter.ReadNoteAdapter;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.service.tong.ServiceFinished;

public class ReadActivity extends Base {
    private GridView gridView;

    private ReadNoteAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_read);

        gridView = (GridView) findViewById(R.id.list);

        adapter = new ReadNoteAdapter(this);

        gridView.setAdapter(adapter);

        getSupportActionBar().setTitle(R.string.web_name);
        requestData();

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // 内容格式：名称||链接
                Note note = (Note) parent.getItemAtPosition(position);
                // Each note's content must hold a name and a link separated by "||"; "Tips || x"
                // gives the name "Tips" and the URL "x".
                String url = note.getContent().split("\\|\\|")[1].trim();
                Intent intent = new Intent(ReadActivity.this, WebClient.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("data", url);
                intent.putExtra("name", note.getContent().split("\\|\\|")[0].trim());
                intent.putExtra("imageUrl", note.getPicture());
                startActivity(intent);
            }
        });
    }

    public void requestData() {
        // Because of this clear, the grid stays empty until the reply arrives.
        adapter.clear();
        ServiceFinished<NoteResultList> callBack = new ServiceFinished<NoteResultList>(
                this, true) {
            @Override
            public void onSuccess(NoteResultList object) {
                adapter.addItems(object.getResults());
                adapter.notifyDataSetChanged();
                super.onSuccess(object);
            }
        };

        service2.getReadNotes(Config.getAppConfig(this).loadLanguage(), callBack);
    }

    @Override
    protected void onStart() {
        super.onStart();
        setActionBarDoSomeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                startActivity(new Intent(ReadActivity.this,
                        PubReadActivity.class));
            }
        });
        setActionBarDoSomeIcon(R.drawable.sc_dosome);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Item id 0 is the value that onOptionsItemSelected checks for.
        MenuItem postItem = menu.add(0, 0, 0, R.string.post).setIcon(
                R.drawable.ic_action_posted);

        MenuItemCompat.setShowAsAction(postItem,
                MenuItemCompat.SHOW_AS_ACTION_WITH_TEXT
                        | MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            startActivity(new Intent(ReadActivity.this, PubReadActivity.class));
        }
        return super.onOptionsItemSelected(item);
    }
}
