/*
 * Supplies an action-bar view whose image opens a popup of actions on one Note. showPopup inflates
 * the menu and hides items by position. It shows or hides two more depending on whether the note's
 * author is the signed-in user. It then dispatches each choice: copy, copy then translate, delete
 * after confirmation, report with a chosen or typed reason, open a letter to the author, or share
 * the text. Both constructors cast the context to ContextWrapper, and the note comes only from the
 * two-argument one.
 */
package com.solnelix.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ActionProvider;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.solnelix.android.Config;
import com.solnelix.android.Language;
import com.solnelix.android.R;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.Result;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.utils.TextViewTool;

public class NoteActionProvider extends ActionProvider {

    private PopupMenu popup;
    /**
     * Typed as ContextWrapper because the constructors cast the context, so a context of another
     * type throws ClassCastException there.
     */
    private ContextWrapper mContext;
    /**
     * Set only by the two-argument constructor; showPopup reads it for the author check and for
     * every action.
     */
    private Note note;

    public NoteActionProvider(Context context) {
        super(context);
        this.mContext= (ContextWrapper) context;
    }

    public NoteActionProvider(Context context,Note note) {
        super(context);
        this.mContext= (ContextWrapper) context;
        this.note=note;
    }

    @Override
    public View onCreateActionView() {
        // The inflated image becomes the anchor the popup opens from.
        View view = LayoutInflater.from(mContext).inflate(R.layout.note_action_provider, null);
        View popupView = view.findViewById(R.id.image);
        popupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopup(view);
            }
        });
        return view;
    }

    private void showPopup(View anchor) {
        
        // A new PopupMenu is built on each tap, so item visibility is recomputed against the
        // current user every time.
        popup = new PopupMenu(mContext, anchor);

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                return false;
            }
        });

        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup, popup.getMenu());
        // Items are hidden by position in the inflated menu, so reordering the menu resource
        // changes which actions these lines affect.
        popup.getMenu().getItem(0).setVisible(false);
        popup.getMenu().getItem(6).setVisible(false);
        // When the author's id equals the stored user id, positions 1 and 2 are hidden; for any
        // other author they are shown.
        if (note.getUser().getId().equals(Config.getAppConfig(mContext).getUserId())) {
            popup.getMenu().getItem(1).setVisible(false);
            popup.getMenu().getItem(2).setVisible(false);
        } else {
            popup.getMenu().getItem(1).setVisible(true);
            popup.getMenu().getItem(2).setVisible(true);
        }

        // This listener replaces the one set above. It returns true for each handled id and false
        // for anything else.
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.copy:
                        TextViewTool.copy(note.getContent(),mContext);
                        return true;
                    case R.id.fanyi:
                        // The content is copied before translate is called.
                        TextViewTool.copy(note.getContent(),mContext);
                        Language.translate(mContext);
                        return true;
                    case R.id.delete:
                        // The delete request is sent only from the positive button, and the
                        // confirm dialog is dismissed in the request's onFinished callback. The
                        // negative button just dismisses.
                        new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setMessage(mContext.getResources().getString(R.string.deleteNote)).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, int which) {
                                AppService.getInstance(mContext).deleteNote(note.getId(), new ServiceFinished() {
                                    @Override
                                    public void onSuccess(Object object) {
                                        super.onSuccess(object);
                                    }

                                    @Override
                                    public void onFinished() {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }).setNegativeButton(R.string.cancle, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).show();
                        return true;
                    case R.id.spam:
                        // The order of these five labels sets the index used below; index 4, the
                        // last, asks for free text instead.
                        final String[] items = {mContext.getResources().getString(R.string.spam_reason_advertising),
                                mContext.getResources().getString(R.string.spam_reason_gender_harassment),
                                mContext.getResources().getString(R.string.spam_reason_harassment),
                                mContext.getResources().getString(R.string.spam_not_gay),
                                mContext.getResources().getString(R.string.spam_reason_other)};
                        new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setTitle(R.string.spam_reason_select).setItems(items, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The first four reasons are posted at once with the current user
                                // and note ids.
                                if (which != 4) {
                                    final String reason = items[which];
                                    // Sent as 1-based index plus label, e.g. which = 0 → "1:" followed
                                    // by the advertising text.
                                    AppService.getInstance(mContext).postReport("1", (which + 1) + ":" + reason, Config.getAppConfig(mContext).getUserId(), note.getId(), new ServiceFinished<Result>(mContext, true) {
                                        @Override
                                        public void onSuccess(Result object) {
                                            super.onSuccess(object);
                                            Toast.makeText(mContext, mContext.getResources().getString(R.string.spam_done), Toast.LENGTH_SHORT).show();
                                        }
                                    });
                                } else {
                                    // The last entry opens a dialog with a text field. Its reason
                                    // is posted as the fixed prefix shown in the code plus the
                                    // typed text, and empty text is still posted.
                                    final EditText et = new EditText(mContext);
                                    new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialogCustom)).setTitle(R.string.spam_reason_select).setView(et).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            AppService.getInstance(mContext).postReport("1", "其他:" + et.getText().toString(), Config.getAppConfig(mContext).getUserId(), note.getId(), new ServiceFinished<Result>(mContext, true) {
                                                @Override
                                                public void onSuccess(Result object) {
                                                    super.onSuccess(object);
                                                    Toast.makeText(mContext, mContext.getResources().getString(R.string.spam_done), Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                        }
                                    }).show();
                                }

                            }
                        }).show();
                        return true;
                    case R.id.message:
                        // The note's author is passed to Letter under the "data" extra.
                        Intent intentMessage = new Intent(mContext, Letter.class);
                        intentMessage.putExtra("data", note.getUser());
                        mContext.startActivity(intentMessage);
                        return true;
                    case R.id.share:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/*");
                        sendIntent.putExtra(Intent.EXTRA_TEXT, note.getContent());
                        mContext.startActivity(sendIntent);
                        return true;
                    default:
                        return false;

                }
            }
        });

        popup.show();
    }


}
