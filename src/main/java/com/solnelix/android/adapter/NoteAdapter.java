/*
 * Binds a list of notes to feed rows and handles the actions a row offers: liking, reading and
 * posting comments, unlocking pictures and videos with points, reporting, sharing and deleting.
 * getView resets a recycled row and hands it to showNiming, showAd or showNote by the note's type
 * code. It then sets the level badge, like button, tag strip and reply counter; showNote calls
 * visibilityPicture, which chooses between showAndSetPic and the paid noBuy path. Server replies
 * arrive later through AjaxCallback or ServiceFinished and write back into the Note objects (like,
 * bought and asked flags, temporary comments, counts), so a later bind redraws from the note
 * instead of asking again. The static postComment list carries one posted comment to the next bind
 * of the matching note, and setSimpleListener must be called on the list view to get tap and
 * long-press behavior.
 */
package com.solnelix.android.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.PopupMenu;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.solnelix.android.Config;
import com.solnelix.android.Language;
import com.solnelix.android.R;
import com.solnelix.android.entity.Comment;
import com.solnelix.android.entity.CommentResultList;
import com.solnelix.android.entity.Note;
import com.solnelix.android.entity.NoteResultList;
import com.solnelix.android.entity.PointrecordResult;
import com.solnelix.android.entity.Result;
import com.solnelix.android.entity.User;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.BuyVipActivity;
import com.solnelix.android.ui.Letter;
import com.solnelix.android.ui.NoteDetailActivity;
import com.solnelix.android.ui.NoteLikeUserActivity;
import com.solnelix.android.ui.NoteTagActivity;
import com.solnelix.android.ui.PointToast;
import com.solnelix.android.ui.PointsActivity;
import com.solnelix.android.ui.PostCommentsActivity;
import com.solnelix.android.ui.PubAdActivity;
import com.solnelix.android.ui.UserSpaceContainer;
import com.solnelix.android.ui.WebClient;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.HttpUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.TextViewTool;
import com.solnelix.android.utils.UIHelper;
import com.solnelix.android.video.VideoPlayerActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds an Activity rather than a plain Context because the comments action needs
 * startActivityForResult and overridePendingTransition, which only an Activity has.
 */
public class NoteAdapter extends BaseAdapter {

    private LayoutInflater mLayoutInflater;
    /**
     * Backing data; count, lookup and removal all go through datas.getResults(), so setDatas swaps
     * the whole feed at once.
     */
    private NoteResultList datas;
    /**
     * Loaded once in the constructor and shared by all rows; it plays on the separate overlay
     * button, not on the like button itself.
     */
    private Animation animation;
    /**
     * Static, so it outlives any single adapter. showNote looks only at element 0, moves it into
     * the matching note's comments the next time that note is bound, then clears the whole list.
     * Until a note with the same id is bound, the entry waits here.
     */
    public static List<Comment> postComment = new ArrayList<Comment>(0);
    /**
     * Request code passed with startActivityForResult when the comments menu item opens
     * PostCommentsActivity; the Activity's result handler compares against this value.
     */
    public static final int RE_COMMENT = 999;
    public interface CommentListener {
        public void onCommentClick(String touserid, int commentid);

    }

    /**
     * Used as the Context for inflating views and building dialogs, and as the Activity that
     * starts every other screen.
     */
    private Activity mContext;

    /**
     * Leaves the inflater, list, animation and mContext null; only the Activity constructor
     * prepares what getView and the list methods read.
     */
    public NoteAdapter() {
        super();
    }

    public NoteAdapter(Activity context) {
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(context);
        // Starts empty; rows appear only after addItems or setDatas and a notifyDataSetChanged
        // call.
        this.datas = new NoteResultList();
        animation = AnimationUtils.loadAnimation(context, R.anim.nn);
    }

    /**
     * Appends after the existing items without notifying the list view; the caller must call
     * notifyDataSetChanged before the new rows show.
     */
    public void addItems(List<Note> items) {
        datas.getResults().addAll(items);
    }

    @Override
    public int getCount() {
        // The row count is the size of the current results list, so it follows setDatas, addItems,
        // clear and both removal methods.
        return datas.getResults().size();
    }

    @Override
    public Note getItem(int position) {
        return datas.getResults().get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when an earlier item is removed and cannot
        // identify a note across changes.
        return position;
    }

    /**
     * Removes by index, while removeItem removes by object; neither refreshes the view.
     */
    public void remove(int position) {
        datas.getResults().remove(position);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder v;
        // A new row is inflated once and its child views are cached in a ViewHolder kept as the
        // view's tag; recycled rows reuse that holder without searching the layout again.
        if (convertView == null) {
            v = new ViewHolder();
            convertView = mLayoutInflater.inflate(R.layout.t_item_note, null);
            v.imgIcon = (ImageView) convertView.findViewById(R.id.icon);
            v.tvName = (TextView) convertView.findViewById(R.id.name);
            v.tvReplynum = (TextView) convertView.findViewById(R.id.replynum);
            v.tvContent = (TextView) convertView.findViewById(R.id.content);
            // Kept as a plain View, not cast, because only click listeners are set on it.
            v.etComment = convertView.findViewById(R.id.comment);
            v.tvDate = (TextView) convertView.findViewById(R.id.date);
            v.tvCommentpanle = (LinearLayout) convertView.findViewById(R.id.commentpanle);
            v.comment_do = (LinearLayout) convertView.findViewById(R.id.comment_do);
            v.tags = (LinearLayout) convertView.findViewById(R.id.tags);
            v.userinfopanel = (LinearLayout) convertView.findViewById(R.id.userinfopanel);
            v.tvLikeNum = (TextView) convertView.findViewById(R.id.likeNum);
            v.cbLike = (ImageButton) convertView.findViewById(R.id.like);
            v.tvviewNum = (TextView) convertView.findViewById(R.id.viewNum);
            v.imPicture = (ImageView) convertView.findViewById(R.id.image);
            v.adpanel = (LinearLayout) convertView.findViewById(R.id.adpanle);
            v.tvType = (TextView) convertView.findViewById(R.id.type);
            v.cbOpera = (ImageButton) convertView.findViewById(R.id.opare);
            v.cbLikeAni = (ImageButton) convertView.findViewById(R.id.likeani);
            v.imgVip = (ImageView) convertView.findViewById(R.id.vip);
            v.pbLoading = (ProgressBar) convertView.findViewById(R.id.loading_pb_loading);
            v.imgPlay = (ImageView) convertView.findViewById(R.id.play);
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled through convertView, so every visibility that showNiming, showAd or
        // visibilityPicture may turn off is turned back on here first, while the like animation and
        // the comment panel start hidden. A new view that one of those methods hides must also be
        // reset in this block, or a recycled row keeps the previous note's state.
        v.pbLoading.setVisibility(View.GONE);
        v.tags.setVisibility(View.VISIBLE);
        v.comment_do.setVisibility(View.VISIBLE);
        v.imPicture.setVisibility(View.VISIBLE);
        v.tvContent.setVisibility(View.VISIBLE);
        v.tvType.setVisibility(View.VISIBLE);
        v.cbOpera.setVisibility(View.VISIBLE);
        v.cbLikeAni.setVisibility(View.GONE);
        v.tvCommentpanle.setVisibility(View.GONE);
        final Note note = getItem(position);
        // Recorded before any request goes out, so the isLiked and isBuyed replies can compare
        // v.note with the note they asked about.
        v.note = note;
        // Type "00" and type "3" have their own fill methods and every other code goes to
        // showNote. getType() is dereferenced here, so it must not be null, unlike the null-safe
        // "x".equals(...) tests further down.
        if (note.getType().equals("00")) {
            showNiming(v, note);

        } else if (note.getType().equals("3")) {
            showAd(v, note);
        } else {
            showNote(v, note);
        }

        // Vip codes "2", "0" and "4" each pick their own badge drawable; any other code, null
        // included, hides the badge so a recycled row does not keep the previous note's badge.
        if ("2".equals(note.getUser().getVip())) {
            v.imgVip.setVisibility(View.VISIBLE);
            v.imgVip.setImageResource(R.drawable.svip_s);
        } else if ("0".equals(note.getUser().getVip())) {
            v.imgVip.setVisibility(View.VISIBLE);
            v.imgVip.setImageResource(R.drawable.vip_s);
        } else if ("4".equals(note.getUser().getVip())) {
            v.imgVip.setVisibility(View.VISIBLE);
            v.imgVip.setImageResource(R.drawable.gold_vip);
        } else {
            v.imgVip.setVisibility(View.GONE);
        }
        // Lets the author's user object color the type label; it runs after the fill methods have
        // set the label's text.
        note.getUser().setTypeColor(v.tvType, mContext);

        // Type "3" rows hide the like controls. For the rest, the click handler is wired first and
        // the icon and enabled state are set afterwards, either from the cached flag or from a
        // fresh isLiked request.
        if (note.getType().equals("3")) {
            v.cbLike.setVisibility(View.GONE);
            v.tvLikeNum.setVisibility(View.GONE);
        } else {
            v.cbLike.setVisibility(View.VISIBLE);
            v.tvLikeNum.setVisibility(View.VISIBLE);
            // Final copies let the click handler and callbacks reach these views; they stay tied
            // to this row object even after it is rebound to another note.
            final ImageButton cb = v.cbLike;
            final ImageButton cbAni = v.cbLikeAni;
            final TextView tvLike = v.tvLikeNum;
            cb.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Disabled until the server answers, so repeated taps do not send a second add
                    // or delete. It is enabled again only in the success branch; a false or
                    // unparsable reply leaves it disabled until the row is next bound, where the
                    // else branch below or the isLiked reply enables it.
                    cb.setEnabled(false);
                    // The cached like flag picks the request, deleteLike when liked and addLike
                    // otherwise. Count and flag change only after a success reply, e.g. likeNum 5
                    // becomes 4 on unlike and 6 on like.
                    if (note.isLike()) {
                        new HttpUtil(mContext).ajax(
                                "deleteLike?userId=" +
                                        Config.getAppConfig(mContext).getUserId() +
                                        "&targetId=" + note.getId() +
                                        "&type=note", String.class, new AjaxCallback<String>() {
                                    @Override
                                    public void callback(String url, String object, AjaxStatus status) {
                                        super.callback(url, object, status);
                                        try {
                                            // The reply must be a JSON object with a boolean
                                            // "success"; a parse failure or a missing key only
                                            // prints the stack trace and changes nothing on
                                            // screen.
                                            JSONObject response = new JSONObject(object);
                                            if (response.getBoolean("success")) {
                                                cb.setImageResource(R.drawable.ic_card_like_grey);
                                                note.setLikeNum(note.getLikeNum() - 1);
                                                note.setLike(false);
                                                cb.setEnabled(true);
                                                tvLike.setText(note.getLikeNum() + "");
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                });
                    } else {
                        // The overlay animation starts at once, before any reply, and is hidden
                        // again after 1000 ms whatever the server answers.
                        cbAni.setVisibility(View.VISIBLE);
                        cbAni.startAnimation(animation);
                        // new Handler() binds to the looper of the thread that creates it, here
                        // the UI thread running onClick, so the hide step runs on the UI thread.
                        new Handler().postDelayed(new Runnable() {
                            public void run() {
                                cbAni.setVisibility(View.GONE);
                            }
                        }, 1000);

                        // Same query shape as deleteLike: the local user id, the note id as
                        // targetId and type=note.
                        new HttpUtil(mContext).ajax(
                                "addLike?userId=" +
                                        Config.getAppConfig(mContext).getUserId() +
                                        "&targetId=" + note.getId() +
                                        "&type=note", String.class, new AjaxCallback<String>() {
                            @Override
                            public void callback(String url, String object, AjaxStatus status) {
                                super.callback(url, object, status);
                                try {
                                    JSONObject response = new JSONObject(object);
                                    if (response.getBoolean("success")) {
                                        // Icon, flag, count and enabled state are all updated
                                        // together only on success, so the screen and the note
                                        // stay in step.
                                        cb.setImageResource(R.drawable.ic_card_liked);
                                        note.setLike(true);
                                        note.setLikeNum(note.getLikeNum() + 1);

                                        cb.setEnabled(true);
                                        tvLike.setText(note.getLikeNum() + "");
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            });
            // Until a parsed reply sets hasReqeustLike, each bind of this note sends isLiked
            // again; afterwards the cached isLike value sets the icon without any request.
            if (!note.isHasReqeustLike()) {
                // Disabled while the liked state is unknown, so a tap cannot choose between
                // addLike and deleteLike from a stale default flag.
                cb.setEnabled(false);
                HttpUtil util = new HttpUtil(mContext);
                String url = "isLiked?userId=" +
                        Config.getAppConfig(mContext).getUserId() +
                        "&targetId=" + note.getId();

                AjaxCallback isLikedCallback = new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        super.callback(url, object, status);
                        try {
                            JSONObject response = new JSONObject(object);
                            // The "results" boolean of the isLiked reply decides the icon. A
                            // missing key throws JSONException, which leaves the button disabled
                            // and the note unmarked, so the request is repeated on the next bind.
                            // A row rebound to another note meanwhile is left as it is.
                            if (response.getBoolean("results")) {
                                if (v.note == note) {
                                    cb.setImageResource(R.drawable.ic_card_liked);
                                }
                                note.setLike(true);
                            } else {
                                if (v.note == note) {
                                    cb.setImageResource(R.drawable.ic_card_like_grey);
                                }
                                note.setLike(false);
                            }
                            if (v.note == note) {
                                cb.setEnabled(true);
                            }
                            note.setHasReqeustLike(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                util.ajax(url, String.class, isLikedCallback);
            } else {
                // Both branches re-enable the button, which an earlier bind or a pending like
                // request on this recycled row may have left disabled.
                if (note.isLike()) {
                    cb.setImageResource(R.drawable.ic_card_liked);
                    cb.setEnabled(true);
                } else {
                    cb.setImageResource(R.drawable.ic_card_like_grey);
                    cb.setEnabled(true);
                }
            }
        }

        // The tag strip is rebuilt on every bind: removeAllViews drops the previous note's chips,
        // then a label icon, a city chip and one chip per tag are added in that order.
        if (!note.getType().equals("3")) {
            v.tags.setVisibility(View.VISIBLE);
            v.tags.removeAllViews();
            {
                ImageView imageView = new ImageView(mContext);
                // The icon is always the first child of the strip, ahead of the city chip.
                imageView.setImageResource(R.drawable.ic_collections_labels);
                v.tags.addView(imageView);
            }
            {
                TextView tvCity = new TextView(mContext);
                // A null or blank city falls back to the not-set string resource instead of an
                // empty chip.
                if (note.getUser().getCity() != null && !"".equals(note.getUser().getCity().trim())) {
                    tvCity.setText(note.getUser().getCity());
                } else {
                    tvCity.setText(R.string.settings_profile_not_set);
                }
                tvCity.setTextColor(Color.BLACK);
                // Padding and margins are given in dp and converted by DensityUtil, so chips keep
                // the same physical size on any screen density.
                tvCity.setPadding(DensityUtil.dip2px(mContext, 4), DensityUtil.dip2px(mContext, 2), DensityUtil.dip2px(mContext, 4), DensityUtil.dip2px(mContext, 2));
                LinearLayout.LayoutParams lpCity = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpCity.setMargins(DensityUtil.dip2px(mContext, 2), DensityUtil.dip2px(mContext, 2), DensityUtil.dip2px(mContext, 2), DensityUtil.dip2px(mContext, 2));
                tvCity.setLayoutParams(lpCity);
                v.tags.addView(tvCity);
            }
            // With a null tag string the strip holds only the icon and the city chip.
            if (note.getTag() != null) {
                // Full-width and ASCII commas both become spaces before splitting on single
                // spaces. Example: "a，b, c" becomes "a b  c", which splits into "a", "b", "" and
                // "c"; the empty piece is skipped below, leaving three chips.
                String[] tags = note.getTag().replace("，", " ").replace(",", " ").split(" ");

                for (final String tag : tags) {
                    if (!"".equals(tag.trim())) {
                        TextView tv = new TextView(mContext);
                        tv.setBackgroundResource(R.drawable.background_tag);
                        tv.setText(tag.trim());
                        tv.setTextColor(Color.WHITE);
                        tv.setPadding(DensityUtil.dip2px(mContext, 4), DensityUtil.dip2px(mContext, 2), DensityUtil.dip2px(mContext, 4), DensityUtil.dip2px(mContext, 2));
                        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(DensityUtil.dip2px(mContext, 2), DensityUtil.dip2px(mContext, 2), DensityUtil.dip2px(mContext, 2), DensityUtil.dip2px(mContext, 2));
                        tv.setLayoutParams(lp);
                        // Each chip opens NoteTagActivity with the tag as it came from the split,
                        // before trimming.
                        tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(mContext, NoteTagActivity.class);
                                intent.putExtra("data", tag);
                                mContext.startActivity(intent);

                            }
                        });

                        v.tags.addView(tv);
                    }
                }

            }
        } else {
            // Type "3" rows also hide the date.
            v.tags.setVisibility(View.GONE);
            v.tvDate.setVisibility(View.GONE);
        }

        // Three cases for the reply counter: type "00" drops its click handler and keeps the count
        // text set by showNiming; type "3" gets fixed text and opens PubAdActivity; other types
        // keep the count from showNote and open comments.
        if ("00".equals(note.getType()) || "3".equals(note.getType())) {
            if ("00".equals(note.getType())) {
                v.tvReplynum.setOnClickListener(null);
            } else {
                v.tvReplynum.setText("我也投放");
                v.tvReplynum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PubAdActivity.class);
                        mContext.startActivity(intent);
                    }
                });
            }
        } else {
            // Captured so the callback hides the spinner of the row that was tapped.
            final ProgressBar progressBar = v.pbLoading;
            v.tvReplynum.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With no replies yet, a tap goes straight to the post dialog; otherwise the
                    // first page of comments is fetched.
                    if (note.getReplyNum() < 1) {
                        showPostComment(note);
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                        // Comments are requested for the note's id, sorted "asc", page 1; the null
                        // arguments are passed as they stand.
                        AppService.getInstance(mContext).getComments(
                                null,
                                note.getId(),
                                null,
                                "asc", 1, new ServiceFinished<CommentResultList>() {
                                    @Override
                                    public void onSuccess(CommentResultList object) {
                                        super.onSuccess(object);
                                        // Replaces the note's temporary comments with the fetched
                                        // page and marks the panel open. notifyDataSetChanged then
                                        // rebinds the visible rows, and showNote draws the panel
                                        // from commentsTemp.
                                        note.setCommentsTemp(object.getResults());
                                        note.setCommentExpand(true);
                                        notifyDataSetChanged();
                                    }

                                    @Override
                                    public void onFinished() {
                                        // Runs whether or not the fetch succeeded, so the spinner
                                        // does not stay visible after an error.
                                        super.onFinished();
                                        progressBar.setVisibility(View.GONE);
                                    }
                                });

                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Cached child views of one row, kept as the row's tag so getView can refill a recycled row
     * without searching its layout.
     */
    class ViewHolder {
        ImageButton cbLikeAni;
        ImageButton cbOpera;
        LinearLayout adpanel;
        TextView tvviewNum;
        LinearLayout tvCommentpanle;
        LinearLayout comment_do;
        ImageView imPicture;
        TextView tvReplynum;
        TextView tvContent;
        ImageView imgIcon;
        LinearLayout userinfopanel;
        TextView tvName;
        TextView tvDate;
        View etComment;
        LinearLayout tags;
        TextView tvLikeNum;
        ImageButton cbLike;
        TextView tvType;
        ProgressBar pbLoading;
        ImageView imgPlay;
        ImageView imgVip;
        // The note the row shows now, for replies that arrive after the row was rebound.
        Note note;

    }

    /**
     * Fills a regular note's row: header, content, counts, picture, comment panel and overflow
     * button.
     */
    private void showNote(ViewHolder v, final Note note) {
        // A pending comment in postComment is merged only when its note id matches this note. It
        // goes to the front of commentsTemp, replyNum grows by one (3 becomes 4) and the panel
        // opens; the list is then cleared so the merge happens once.
        if (postComment.size() > 0) {
            if (note.getId().equals(postComment.get(0).getNote().getId())) {
                note.getCommentsTemp().addFirst(postComment.get(0));
                note.setReplyNum(note.getReplyNum() + 1);
                note.setCommentExpand(true);
                postComment.clear();
            }
        }
        v.tvType.setText(note.getUser().getType());
        v.tvName.setText(note.getUser().getNickname());
        // The header image is requested 36 dp square, converted to pixels; the other getHeadImg
        // arguments are passed as they stand.
        String iconUrl = NetImageTools.getRealUrl(note.getUser().getHeadImg(1, DensityUtil.dip2px(mContext, 36), DensityUtil.dip2px(mContext, 36), 60, null, 1));
        NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user, iconUrl);

        v.imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping one's own avatar opens the user space with who=4 and no user; anyone
                // else's avatar adds the user object under "user" with who=8.
                if (note.getUser().getId().equals(Config.getAppConfig(mContext).getUserId())) {
                    Intent intent = new Intent(mContext, UserSpaceContainer.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("who", 4);
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, UserSpaceContainer.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("who", 8);
                    bundle.putSerializable("user", note.getUser());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });

        // Type "1" content holds the text and the video path joined by "###", and only the text
        // before the first separator is shown. Example: "hello###path" shows "hello", and the
        // video code uses "path".
        if ("1".equals(note.getType())) {
            String[] datas = note.getContent().split("###");
            TextViewTool.setContent(mContext, v.tvContent, datas[0]);
        } else {
            TextViewTool.setContent(mContext, v.tvContent, note.getContent());
        }
        // Counts are written as plain numbers with an empty string appended, so they show as
        // digits with no formatting.
        v.tvLikeNum.setText(note.getLikeNum() + "");
        v.tvReplynum.setText(note.getReplyNum() + "");
        v.tvDate.setText(StringUtils.friendly_time(mContext, note.getTime()));
        v.tvviewNum.setText(note.getClickNum() + mContext.getResources().getString(R.string.viewed));
        // The like count opens the list of likers with the note id as "targetId" and the author's
        // nickname as "title".
        v.tvLikeNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, NoteLikeUserActivity.class);
                intent.putExtra("targetId", note.getId());
                intent.putExtra("title", note.getUser().getNickname());
                mContext.startActivity(intent);
            }
        });
        // A note with a picture goes through the unlock logic; without one the image view is
        // hidden.
        if (note.getPicture() != null) {
            visibilityPicture(v, note);
        } else {
            v.imPicture.setVisibility(View.GONE);

        }
        LinearLayout panel = v.tvCommentpanle;
        // Expansion state lives on the note, not on the row, so it survives recycling and
        // rebinding.
        if (note.isCommentExpand()) {
            v.tvCommentpanle.setVisibility(View.VISIBLE);
        } else {
            v.tvCommentpanle.setVisibility(View.GONE);
        }
        // Tapping the comment area shows the post-comment layout as a bottom dialog; no send
        // handler is attached to it here, unlike showPostComment.
        v.etComment.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                View dialogView = mLayoutInflater.inflate(
                        R.layout.view_post_comment, null);
                AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                        R.style.AlertDialogCustom))
                        .setView(dialogView)
                        .create();

                dialog.getWindow().setGravity(
                        Gravity.BOTTOM);
                dialog.show();
            }
        });

        // Cleared first, or a recycled row would stack the previous note's comments above this
        // note's.
        panel.removeAllViews();
        // One inflated view per comment in commentsTemp order, each with text, friendly time and
        // avatar; the avatar opens the user space the same way as the note header, by comparing
        // the comment author's id with the local user id.
        for (final Comment comment : note.getCommentsTemp()) {
            LinearLayout commentView =
                    (LinearLayout) LayoutInflater.from(mContext).inflate(R.layout.view_comment, null);
            TextView content = (TextView) commentView.findViewById(R.id.content);
            TextViewTool.setContent(mContext, content, comment.getContent());
            TextView date = (TextView) commentView.findViewById(R.id.date);
            date.setText(StringUtils.friendly_time(mContext, comment.getTime()));
            ImageView imageView = (ImageView) commentView.findViewById(R.id.usericon);
            // Comment avatars call getHeadImg with no size arguments, unlike the 36 dp header
            // image.
            NetImageTools.getInstance().setImage(imageView, R.drawable.ic_user, NetImageTools.getRealUrl(comment.getUser().getHeadImg()));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (comment.getUser().getId().equals(Config.getAppConfig(mContext).getUserId())) {
                        Intent intent = new Intent(mContext, UserSpaceContainer.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("who", 4);
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, UserSpaceContainer.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("who", 8);
                        bundle.putSerializable("user", comment.getUser());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            });
            panel.addView(commentView);
        }

        // A fresh EditText is inflated as the panel's last child on each bind; it acts as a button
        // that opens showPostComment rather than as an input.
        EditText commentField = (EditText) mLayoutInflater.inflate(R.layout.view_comment_new, null);
        panel.addView(commentField);
        commentField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                showPostComment(note);
            }
        });
        // The overflow button opens the popup menu anchored to itself.
        v.cbOpera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopup(v, note);
            }
        });
    }

    /**
     * Fills a type "3" row: hides the overflow button and overlay, clears the avatar, like-count,
     * picture and comment-area click handlers that an earlier note may have set, and loads the
     * picture with no unlock check.
     */
    private void showAd(ViewHolder v, final Note note) {
        v.cbOpera.setVisibility(View.GONE);
        v.cbLikeAni.setVisibility(View.GONE);
        v.imgIcon.setOnClickListener(null);
        v.tvName.setText(note.getUser().getNickname());
        String iconUrl = NetImageTools.getRealUrl(note.getUser().getHeadImg(1, DensityUtil.dip2px(mContext, 36), DensityUtil.dip2px(mContext, 36), 60, null, 1));
        NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user, iconUrl);
        // The type label shows a fixed "?" for these rows.
        v.tvType.setText("?");

        v.tvLikeNum.setOnClickListener(null);
        v.imPicture.setOnClickListener(null);
        v.etComment.setOnClickListener(null);
        try {
            // split takes a regular expression, so the bars are escaped. "A||B" shows "A"; content
            // with no "||" yields a single element and shows in full. The catch shows the raw
            // content instead.
            String[] contentAndUrl = note.getContent().split("\\|\\|");
            TextViewTool.setContent(mContext, v.tvContent, contentAndUrl[0]);
        } catch (Exception e) {
            TextViewTool.setContent(mContext, v.tvContent, note.getContent());
            e.printStackTrace();
        }
        // View count and the viewed string are joined with no separator.
        v.tvviewNum.setText(note.getClickNum() + mContext.getResources().getString(R.string.viewed));
        // Visibility is set in both branches, so a recycled row does not keep the previous picture
        // state.
        if (note.getPicture() != null) {
            v.imPicture.setVisibility(View.VISIBLE);
            NetImageTools.getInstance().setImage(v.imPicture, R.drawable.qz_icon_default_photo, NetImageTools.getRealUrl(note.getPicture()), new NetImageTools.OnImageLoardFinished() {
                @Override
                public void onFinished(String path, View view, Bitmap bitmap) {
                }
            });
        } else {
            v.imPicture.setVisibility(View.GONE);
        }

    }

    /**
     * Fills a type "00" row with no name and a fixed avatar image, and clears the avatar,
     * like-count and comment-area click handlers.
     */
    private void showNiming(ViewHolder v, final Note note) {
        v.tvName.setText(null);
        v.imgIcon.setOnClickListener(null);
        v.imgIcon.setImageResource(R.drawable.img_niming);
        TextViewTool.setContent(mContext, v.tvContent, note.getContent());
        v.tvLikeNum.setText(note.getLikeNum() + "");
        v.tvReplynum.setText(note.getReplyNum() + "");
        v.tvDate.setText(StringUtils.friendly_time(mContext, note.getTime()));
        v.tvviewNum.setText(note.getClickNum() + mContext.getResources().getString(R.string.viewed));
        v.tvLikeNum.setOnClickListener(null);
        // The picture opens full screen directly, without the buy check that visibilityPicture
        // applies to other types.
        v.imPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String[] str = {NetImageTools.getRealUrl(note.getPicture())};
                UIHelper.toPictureShow(mContext,
                        str, false);
            }
        });
        v.etComment.setOnClickListener(null);
    }

    /**
     * Shows a placeholder, then either reveals the picture or installs the paid flow. The picture
     * is revealed at once when the note is the local user's own or the local user's vip code is
     * "2", "3" or "4"; otherwise the cached bought flag decides, or an isBuyed request if the note
     * has not been asked yet.
     */
    private void visibilityPicture(ViewHolder v, final Note note) {
        v.imPicture.setVisibility(View.VISIBLE);
        v.imgPlay.setVisibility(View.GONE);
        // Type "1" gets the hidden-video placeholder with the play overlay, other types the
        // hidden-picture one.
        if ("1".equals(note.getType())) {
            v.imPicture.setImageResource(R.drawable.im_hidden_videos);
            v.imgPlay.setVisibility(View.VISIBLE);
        } else {
            v.imPicture.setImageResource(R.drawable.im_hidden);
            v.imgPlay.setVisibility(View.GONE);
        }

        // The local user is read from Config at every bind, so a change of vip code takes effect
        // on the next refresh.
        if (note.getUser().getId().equals(Config.getAppConfig(mContext).getUser().getId()) ||
                "2".equals(Config.getAppConfig(mContext).getUser().getVip()) ||
                "3".equals(Config.getAppConfig(mContext).getUser().getVip()) ||
                "4".equals(Config.getAppConfig(mContext).getUser().getVip())) {
            showAndSetPic(v, note);

        } else {

            final ImageView pic = v.imPicture;
            // noBuy is installed before the request, so the picture already responds with the paid
            // flow while the reply is pending; a true reply replaces that handler through
            // showAndSetPic.
            noBuy(v, note, pic);
            if (!note.isHasReqeustBuy()) {
                HttpUtil util = new HttpUtil(mContext);
                // The query carries the local user id and the note id as noteId.
                String url = "isBuyed?userId=" +
                        Config.getAppConfig(mContext).getUserId() +
                        "&noteId=" + note.getId();

                AjaxCallback isBuyedCallback = new AjaxCallback<String>() {
                    @Override
                    public void callback(String url, String object, AjaxStatus status) {
                        super.callback(url, object, status);
                        try {
                            JSONObject response = new JSONObject(object);
                            // A row rebound to another note meanwhile is left as it is.
                            if (response.getBoolean("results")) {
                                note.setBuyed(true);
                                if (v.note == note) {
                                    showAndSetPic(v, note);
                                }
                            } else {
                                note.setBuyed(false);
                                if (v.note == note) {
                                    noBuy(v, note, pic);
                                }
                            }
                            // This runs for either answer, while hasReqeustBuy is set only when
                            // the reply parses, so a parse failure makes the next bind ask again.
                            pic.setEnabled(true);
                            note.setHasReqeustBuy(true);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                };
                // The reply is handled asynchronously; until it arrives the row shows the
                // placeholder with the noBuy handler.
                util.ajax(url, String.class, isBuyedCallback);
            } else {
                // Cached answer from an earlier reply or purchase, so no request is sent.
                if (note.isBuyed()) {
                    showAndSetPic(v, note);
                } else {
                    noBuy(v, note, pic);
                }
            }

        }
    }

    /**
     * Sets the click handler for a locked picture. It reads note.isBuyed() when tapped, so after a
     * purchase succeeds the same handler opens the video or picture instead of the price dialog.
     */
    private void noBuy(ViewHolder v, final Note note, final ImageView pic) {
        v.imPicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (note.isBuyed()) {
                    // Type "1" plays the video whose path is the text after "###"; content with no
                    // second part leaves the tap without effect.
                    if ("1".equals(note.getType())) {
                        String[] datas = note.getContent().split("###");
                        if (datas.length >= 2) {
                            mContext.startActivity(new Intent(mContext, VideoPlayerActivity.class).putExtra("path", NetImageTools.getRealUrl(datas[1])));
                        }
                    } else {
                        // Other types open the full-size picture, the unsized getPicture(), in the
                        // picture viewer.
                        String[] str = {NetImageTools.getRealUrl(note.getPicture())};
                        UIHelper.toPictureShow(mContext,
                                str, false);
                    }
                } else {
                    // Price in points: 20 for type "1", 2 for any other type. The confirmation
                    // message quotes needPoint and needPoint / 2.
                    int needPoint;
                    String typeName;
                    if ("1".equals(note.getType())) {
                        needPoint = 20;
                        typeName = "小视频";
                    } else {
                        needPoint = 2;
                        typeName = "图片";
                    }
                    if ("0".equals(Config.getAppConfig(mContext).getUser().getVip())) {
                        int halfPoint = needPoint / 2;
                    }
                    // The balance is compared with the full price for every user; the halved
                    // deduction for vip code "0" is applied only after a successful purchase.
                    if (Config.getAppConfig(mContext).getUser().getPoint() >= needPoint) {
                        new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                                R.style.AlertDialogCustom))
                                .setMessage("消耗" + needPoint + "积分即可查看" + typeName + "，普通会员" + needPoint / 2 +
                                        "个积分，超级会员免费查看。")
                                .setPositiveButton(
                                        R.string.ok,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {

                                                // buyPic is sent with the local user's id and the
                                                // note id.
                                                AppService.getInstance(mContext).buyPic(Config.getAppConfig(mContext).getUser().getId(),
                                                        note.getId(),
                                                        new ServiceFinished<Result>() {
                                                            @Override
                                                            public void onSuccess(Result object) {
                                                                // On success the points are taken off the locally
                                                                // stored user, not reloaded: vip code "0" loses 10
                                                                // for type "1" or 1 otherwise, other codes lose 20
                                                                // or 2. Example: 25 points, code "0", type "1"
                                                                // leaves 15. setUser then stores the changed user.
                                                                note.setBuyed(true);
                                                                User user = Config.getAppConfig(mContext).getUser();
                                                                if ("0".equals(user.getVip())) {
                                                                    if ("1".equals(note.getType())) {
                                                                        user.setPoint(user.getPoint() - 10);
                                                                    } else {
                                                                        user.setPoint(user.getPoint() - 1);
                                                                    }

                                                                } else {
                                                                    if ("1".equals(note.getType())) {
                                                                        user.setPoint(user.getPoint() - 20);
                                                                    } else {
                                                                        user.setPoint(user.getPoint() - 2);
                                                                    }

                                                                }
                                                                Config.getAppConfig(mContext).setUser(user);
                                                                // Marks the note as asked so later binds use the
                                                                // bought flag instead of sending isBuyed.
                                                                note.setHasReqeustBuy(true);
                                                                // Loads the size-40 picture into the captured view;
                                                                // the existing click handler now takes the bought
                                                                // branch, so no new handler is needed.
                                                                showPic(pic, note.getPicture(40));
                                                            }
                                                        });
                                            }
                                        }
                                ).setNeutralButton(
                                "购买会员", new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // This dialog button opens the membership purchase screen
                                        // without buying the picture.
                                        mContext.startActivity(new Intent(mContext, BuyVipActivity.class));
                                    }
                                }
                        ).show();
                    } else {
                        // With too few points the dialog offers the points screen and the
                        // membership purchase screen instead.
                        new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                                R.style.AlertDialogCustom))
                                .setMessage("很遗憾，您剩余积分不足于查看照片或者小视频。您可以发表包含图片或者小视频动态赚取积分哦，" +
                                        "每个用户查看您的图片，您将赚取一个积分，查看小视频赚取5个积分。普通会员五折优惠，" +
                                        "超级会员享受免积分查看所有图片！会员低至6元/月")
                                .setPositiveButton(
                                        "查看积分", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mContext.startActivity(new Intent(mContext, PointsActivity.class));
                                            }
                                        }
                                )
                                .setNegativeButton(
                                        "购买会员", new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                mContext.startActivity(new Intent(mContext, BuyVipActivity.class));
                                            }
                                        }
                                )
                                .show();
                    }

                }
            }
        });
    }

    /**
     * Reveals an unlocked picture. Type "0" loads it and opens the full-size image on tap; type
     * "1" shows the play overlay and plays the video from the part after "###". Other type codes
     * get no image load or handler here, so the placeholder stays.
     */
    private void showAndSetPic(ViewHolder v, final Note note) {
        if (note.getType().equals("0")) {
            // getPicture(40) is the sized variant for the row; the tap opens getPicture() with no
            // size.
            showPic(v.imPicture, note.getPicture(40));
            v.imgPlay.setVisibility(View.GONE);
            v.imPicture.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String[] str = {NetImageTools.getRealUrl(note.getPicture())};
                    UIHelper.toPictureShow(mContext,
                            str, false);
                }
            });
        } else if (note.getType().equals("1")) {
            v.imgPlay.setVisibility(View.VISIBLE);
            showPic(v.imPicture, note.getPicture(40));
            final String[] datas = note.getContent().split("###");
            // Without a second "###" part no video handler is set.
            if (datas.length >= 2) {

                v.imPicture.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.startActivity(new Intent(mContext, VideoPlayerActivity.class).putExtra("path", NetImageTools.getRealUrl(datas[1])));
                    }
                });
            }
        }
    }

    /**
     * Loads netUrl after passing it through getRealUrl, showing the default photo while loading;
     * the finish callback does nothing.
     */
    private void showPic(ImageView iv, String netUrl) {
        NetImageTools.getInstance().setImage(iv, R.drawable.qz_icon_default_photo, NetImageTools.getRealUrl(netUrl), new NetImageTools.OnImageLoardFinished() {
            @Override
            public void onFinished(String path, View view, Bitmap bitmap) {
            }
        });
    }

    /**
     * Builds the overflow menu and maps item ids to actions. Visibility is set by item index, so
     * it depends on the order of items in the popup menu resource: for the author index 6 is shown
     * and 1 and 2 hidden, for others the reverse.
     */
    public void showPopup(View v, final Note note) {
        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup, popup.getMenu());
        if (note.getUser().getId().equals(Config.getAppConfig(mContext).getUserId())) {
            popup.getMenu().getItem(6).setVisible(true);
            popup.getMenu().getItem(1).setVisible(false);
            popup.getMenu().getItem(2).setVisible(false);
        } else {
            popup.getMenu().getItem(6).setVisible(false);
            popup.getMenu().getItem(1).setVisible(true);
            popup.getMenu().getItem(2).setVisible(true);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    // Translate copies the note text first, then calls Language.translate.
                    case R.id.fanyi:
                        TextViewTool.copy(note.getContent(), mContext);
                        Language.translate(mContext);
                        break;
                    case R.id.copy:
                        TextViewTool.copy(note.getContent(), mContext);
                        break;
                    // Report reasons: picking one of the first four posts "(which+1):reason", e.g.
                    // the third entry sends "3:" followed by its text. The last entry, index 4,
                    // asks for free text and sends it with a fixed prefix instead.
                    case R.id.spam:
                        final String[] items = {
                                mContext.getResources().getString(
                                        R.string.spam_reason_advertising),
                                mContext.getResources().getString(
                                        R.string.spam_reason_gender_harassment),
                                mContext.getResources().getString(
                                        R.string.spam_reason_harassment),
                                mContext.getResources().getString(
                                        R.string.spam_not_gay),
                                mContext.getResources().getString(
                                        R.string.spam_reason_other),
                        };
                        new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                                R.style.AlertDialogCustom))
                                .setTitle(R.string.spam_reason_select)
                                .setItems(items, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (4 != which) {
                                            final String reason = items[which];
                                            // The first postReport argument "1" is the same for
                                            // every report sent from this menu, with the note id
                                            // as the target.
                                            AppService.getInstance(mContext)
                                                    .postReport(
                                                            "1",
                                                            (which + 1) + ":"
                                                                    + reason,
                                                            Config.getAppConfig(
                                                                    mContext).getUserId(),
                                                            note.getId(),
                                                            new ServiceFinished<Result>(
                                                                    mContext, true) {
                                                                @Override
                                                                public void onSuccess(Result object) {
                                                                    super.onSuccess(object);
                                                                    Toast.makeText(mContext,
                                                                            mContext.getResources()
                                                                                    .getString(
                                                                                            R.string.spam_done),
                                                                            Toast.LENGTH_SHORT)
                                                                            .show();
                                                                }
                                                            });
                                        } else {
                                            // The free-text report is sent only from the positive
                                            // button; the text is sent as typed, even when empty.
                                            final EditText et = new EditText(mContext);
                                            new AlertDialog.Builder(new ContextThemeWrapper(
                                                    mContext,R.style.AlertDialogCustom))
                                                    .setTitle(R.string.spam_reason_select)
                                                    .setView(et)
                                                    .setPositiveButton(
                                                            R.string.ok,
                                                            new DialogInterface.OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    AppService.getInstance(
                                                                            mContext)
                                                                            .postReport(
                                                                                    "1",
                                                                                    "其他:"
                                                                                            + et
                                                                                            .getText()
                                                                                            .toString(),
                                                                                    Config.getAppConfig(
                                                                                            mContext)
                                                                                            .getUserId(),
                                                                                    note.getId(),
                                                                                    new ServiceFinished<Result>(
                                                                                            mContext,
                                                                                            true) {
                                                                                        @Override
                                                                                        public void onSuccess(Result object) {
                                                                                            super.onSuccess(object);
                                                                                            Toast.makeText(
                                                                                                    mContext,
                                                                                                    mContext.getResources()
                                                                                                            .getString(
                                                                                                                    R.string.spam_done),
                                                                                                    Toast.LENGTH_SHORT)
                                                                                                    .show();
                                                                                        }
                                                                                    });
                                                                }
                                                            }).show();
                                        }
                                    }
                                }).show();
                        break;
                    case R.id.share:
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.setType("text/*");
                        // Shares the note text with the app name appended in brackets as a
                        // plain-text send intent; the system offers the receivers.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, note.getContent() + "[From " + mContext.getString(R.string.app_name) + "]");
                        mContext.startActivity(sendIntent);
                        break;
                    case R.id.comments:
                        Intent intent = new Intent(mContext,
                                PostCommentsActivity.class);
                        intent.putExtra("data", note);
                        // Started for a result with RE_COMMENT so the Activity gets the answer;
                        // the transition override follows the start so it applies to this launch.
                        mContext.startActivityForResult(intent, RE_COMMENT);
                        mContext.overridePendingTransition(R.anim.popup_slide_to_bottom, R.anim.fade_1);
                        break;
                    case R.id.delete:
                        new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                                R.style.AlertDialogCustom))
                                .setMessage(
                                        mContext.getResources().getString(
                                                R.string.deleteNote))
                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(final DialogInterface dialog, int which) {
                                        // Runs only after confirmation. On success the note is
                                        // removed from datas by equality and the list refreshed;
                                        // onFinished dismisses the confirmation dialog.
                                        AppService.getInstance(mContext).deleteNote(note.getId(), new ServiceFinished() {
                                            @Override
                                            public void onSuccess(Object object) {
                                                super.onSuccess(object);
                                                removeItem(note);
                                                notifyDataSetChanged();
                                            }

                                            @Override
                                            public void onFinished() {
                                                dialog.dismiss();
                                            }
                                        });
                                    }
                                })
                                .setNegativeButton(
                                        R.string.cancle,
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog,
                                                                int which) {
                                                dialog.dismiss();
                                            }
                                        }).show();

                        break;
                    case R.id.message:
                        // Opens Letter with the note's author as "data".
                        Intent intentMessage = new Intent(mContext, Letter.class);
                        intentMessage.putExtra("data", note.getUser());
                        mContext.startActivity(intentMessage);
                        break;
                    default:
                        // Returning false for unknown ids leaves them unhandled by this listener.
                        return false;
                }
                return true;
            }
        });
        popup.show();
    }


    /**
     * Empties the list without notifying the view.
     */
    public void clear() {
        datas.getResults().clear();
    }

    /**
     * Removes the first element equal to note by the list's equality test; nothing changes if none
     * matches, and the view is not notified.
     */
    public void removeItem(Note note) {
        datas.getResults().remove(note);
    }

    public NoteResultList getDatas() {
        return datas;
    }

    /**
     * Replaces the backing list object outright; later calls work on the new object and the caller
     * must notify the view.
     */
    public void setDatas(NoteResultList datas) {
        this.datas = datas;
    }

    /**
     * Installs tap and long-press handlers on a list that uses this adapter. Notes are read
     * through parent.getItemAtPosition, so the positions are the list's own.
     */
    public void setSimpleListener(AbsListView listView) {
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
                final Note note = (Note) parent.getItemAtPosition(position);
                // Type "3" content must contain "||": the part after it becomes "data" and the
                // part before it "name" for WebClient. Example: "A||B" sends name "A" and data
                // "B".
                if (note.getType().equals("3")) {
                    Intent intent = new Intent(mContext, WebClient.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("data", note.getContent().split("\\|\\|")[1]);
                    intent.putExtra("name", note.getContent().split("\\|\\|")[0]);
                    intent.putExtra("imageUrl", note.getPicture());
                    mContext.startActivity(intent);
                } else {
                    String[] items;
                    // The delete entry exists only on the author's own notes, as index 3; others
                    // see three entries, so which never reaches 3 for them.
                    if (note.getUser().getId().equals(Config.getAppConfig(mContext).getUserId())) {
                        items = new String[]{
                                mContext.getResources().getStringArray(R.array.text_op)[0],
                                mContext.getResources().getString(R.string.translator),
                                mContext.getResources().getString(R.string.spam),
                                mContext.getResources().getString(R.string.delete)
                        };
                    } else {
                        items = new String[]{
                                mContext.getResources().getStringArray(R.array.text_op)[0],
                                mContext.getResources().getString(R.string.translator),
                                mContext.getResources().getString(R.string.spam)
                        };
                    }

                    new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                            R.style.AlertDialogCustom))
                            .setItems(items, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Indexes follow the items array above: 0 copies, 1 copies and
                                    // translates, 2 reports, 3 deletes.
                                    if (which == 3) {
                                        new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                                                R.style.AlertDialogCustom))
                                                .setMessage(
                                                        mContext.getResources().getString(
                                                                R.string.deleteNote))
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(final DialogInterface dialog, int which) {
                                                        // Same delete flow as the popup menu: remove by
                                                        // equality and refresh on success, dismiss the
                                                        // dialog in onFinished.
                                                        AppService.getInstance(mContext).deleteNote(note.getId(), new ServiceFinished() {
                                                            @Override
                                                            public void onSuccess(Object object) {
                                                                super.onSuccess(object);
                                                                removeItem(note);
                                                                notifyDataSetChanged();
                                                            }

                                                            @Override
                                                            public void onFinished() {
                                                                dialog.dismiss();
                                                            }
                                                        });
                                                    }
                                                })
                                                .setNegativeButton(
                                                        R.string.cancle,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog,
                                                                                int which) {
                                                                dialog.dismiss();
                                                            }
                                                        }).show();

                                    } else if (which == 0) {
                                        TextViewTool.copy(note.getContent(), mContext);
                                    } else if (which == 1) {
                                        TextViewTool.copy(note.getContent(), mContext);
                                        Language.translate(mContext);
                                    } else if (which == 2) {

                                        // Same reason list and the same report format as the popup
                                        // menu's report item.
                                        final String[] items = {
                                                mContext.getResources().getString(
                                                        R.string.spam_reason_advertising),
                                                mContext.getResources().getString(
                                                        R.string.spam_reason_gender_harassment),
                                                mContext.getResources().getString(
                                                        R.string.spam_reason_harassment),
                                                mContext.getResources().getString(
                                                        R.string.spam_not_gay),
                                                mContext.getResources().getString(
                                                        R.string.spam_reason_other),
                                        };
                                        new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                                                R.style.AlertDialogCustom))
                                                .setTitle(R.string.spam_reason_select)
                                                .setItems(items, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if (4 != which) {
                                                            final String reason = items[which];
                                                            AppService.getInstance(mContext)
                                                                    .postReport(
                                                                            "1",
                                                                            (which + 1) + ":"
                                                                                    + reason,
                                                                            Config.getAppConfig(
                                                                                    mContext).getUserId(),
                                                                            note.getId(),
                                                                            new ServiceFinished<Result>(
                                                                                    mContext, true) {
                                                                                @Override
                                                                                public void onSuccess(Result object) {
                                                                                    super.onSuccess(object);
                                                                                    Toast.makeText(mContext,
                                                                                            mContext.getResources()
                                                                                                    .getString(
                                                                                                            R.string.spam_done),
                                                                                            Toast.LENGTH_SHORT)
                                                                                            .show();
                                                                                }
                                                                            });
                                                        } else {
                                                            final EditText et = new EditText(mContext);
                                                            new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                                                                    R.style.AlertDialogCustom))
                                                                    .setTitle(R.string.spam_reason_select)
                                                                    .setView(et)
                                                                    .setPositiveButton(
                                                                            R.string.ok,
                                                                            new DialogInterface.OnClickListener() {
                                                                                @Override
                                                                                public void onClick(DialogInterface dialog, int which) {
                                                                                    AppService.getInstance(
                                                                                            mContext)
                                                                                            .postReport(
                                                                                                    "1",
                                                                                                    "其他:"
                                                                                                            + et
                                                                                                            .getText()
                                                                                                            .toString(),
                                                                                                    Config.getAppConfig(
                                                                                                            mContext)
                                                                                                            .getUserId(),
                                                                                                    note.getId(),
                                                                                                    new ServiceFinished<Result>(
                                                                                                            mContext,
                                                                                                            true) {
                                                                                                        @Override
                                                                                                        public void onSuccess(Result object) {
                                                                                                            super.onSuccess(object);
                                                                                                            Toast.makeText(
                                                                                                                    mContext,
                                                                                                                    mContext.getResources()
                                                                                                                            .getString(
                                                                                                                                    R.string.spam_done),
                                                                                                                    Toast.LENGTH_SHORT)
                                                                                                                    .show();
                                                                                                        }
                                                                                                    });
                                                                                }
                                                                            }).show();
                                                        }
                                                    }
                                                }).show();
                                    }
                                }
                            }).setNegativeButton(R.string.cancel, null).setCancelable(true).show();
                }

                // Returns true so the long press is consumed and does not also count as a tap.
                return true;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header positions are never opened by a tap, while the long-press
                // handler above accepts every position. Positions come from the list view, not
                // directly from this adapter's list.
                if (!(parent instanceof ListView) || position >= ((ListView) parent).getHeaderViewsCount()) {
                    final Note note = (Note) parent.getItemAtPosition(position);
                    if (note.getType().equals("3")) {
                        Intent intent = new Intent(mContext, WebClient.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("data", note.getContent().split("\\|\\|")[1]);
                        intent.putExtra("name", note.getContent().split("\\|\\|")[0]);
                        intent.putExtra("imageUrl", note.getPicture());
                        mContext.startActivity(intent);
                    } else {
                        // Other notes open NoteDetailActivity with the note as "data" and sort
                        // "asc", the same order used when a row fetches comments.
                        Intent intent = new Intent(mContext,
                                NoteDetailActivity.class);
                        intent.putExtra("data", note);
                        intent.putExtra("sort", "asc");
                        mContext.startActivity(intent);
                    }
                }
            }
        });
    }


    /**
     * Opens a bottom dialog with an input and a send button for commenting on note; the dialog
     * closes only after a successful post or when cancelled.
     */
    private void showPostComment(final Note note) {
        View dialogView = mLayoutInflater.inflate(
                R.layout.view_post_comment_no_face, null);
        final AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                R.style.AlertDialogCustom))
                .setView(dialogView)
                .create();
        // Tapping outside or pressing back closes the dialog without sending.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // 设置监听
        final EditText et = (EditText) dialogView.findViewById(R.id.chat_input);
        ImageButton btn = (ImageButton) dialogView.findViewById(R.id.chat_send);
        InputMethodManager imm = (InputMethodManager) mContext
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        et.requestFocus();
        // The keyboard is forced up at once so the user can type without tapping the field first.
        imm.showSoftInput(et, InputMethodManager.SHOW_FORCED);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only exactly empty text is ignored; text of spaces is still sent.
                if (!et.getText().toString().equals("")) {
                    // postComment gets the local user id, the note id and the text; the
                    // last-but-one argument is null.
                    AppService.getInstance(mContext).postComment(Config.getAppConfig(mContext).getUserId(), note.getId(), et.getText().toString(), null, new ServiceFinished<PointrecordResult>(mContext, true) {
                        @Override
                        public void onSuccess(PointrecordResult object) {
                            super.onSuccess(object);
                            // The reply may carry a point record; when it does, its points are
                            // shown in a toast with a "+" sign.
                            if (object.getResults() != null) {
                                PointToast.toast(mContext, object.getResults().getPoint(), "+");
                            }
                            // A local Comment with the current time and the local user goes to the
                            // end of commentsTemp, the panel is marked open and replyNum rises by
                            // one, e.g. 0 to 1. The adapter is not notified here, so the row shows
                            // it on its next bind.
                            Comment comment = new Comment();
                            comment.setContent(et.getText().toString());
                            comment.setTime(new Date());
                            comment.setUser(Config.getAppConfig(mContext).getUser());
                            note.getCommentsTemp().add(comment);
                            note.setCommentExpand(true);
                            note.setReplyNum(note.getReplyNum() + 1);
                            dialog.dismiss();

                            InputMethodManager imm = (InputMethodManager) mContext
                                    .getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden through the input's window token after the
                            // dialog is dismissed.
                            imm.hideSoftInputFromWindow(et.getWindowToken(), 0);
                        }
                    });
                }
            }
        });
        dialog.show();
    }
}
