/*
 * Binds a list of Chat messages to two-party chat rows. Each row gets an outgoing or incoming
 * layout by comparing the message's sender id with the logged-in user id from Config. Ordinary
 * messages are text, images, files, locations, videos or voice clips, chosen by content type. Text
 * whose content splits on "###" into several fields is drawn as a paid private item; its fields
 * hold URLs, a viewed flag, a deleted flag and a voice length. Tapping a locked paid item opens a
 * price dialog and calls AppService.viewMoneyChat, then copies the returned content and status
 * into the Chat and refreshes, so getView redraws from the new fields. The list, the unlock prices
 * and the chat style are shared adapter state; every method that changes the list calls
 * notifyDataSetChanged.
 */
package com.solnelix.android.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.almevex.zf.voice.AudioPlayer;
import com.solnelix.android.APIs;
import com.solnelix.android.Config;
import com.solnelix.android.R;
import com.solnelix.android.entity.Chat;
import com.solnelix.android.entity.ChatResult;
import com.solnelix.android.entity.StringResult;
import com.solnelix.android.service.tong.AppService;
import com.solnelix.android.service.tong.ServiceFinished;
import com.solnelix.android.ui.BuyVipActivity;
import com.solnelix.android.ui.UserSpaceContainer;
import com.solnelix.android.ui.WalletActivity;
import com.solnelix.android.ui.WalletHelpActivity;
import com.solnelix.android.ui.WordsActivity;
import com.solnelix.android.utils.DensityUtil;
import com.solnelix.android.utils.NetImageTools;
import com.solnelix.android.utils.StringUtils;
import com.solnelix.android.utils.TextViewTool;
import com.solnelix.android.utils.UIHelper;
import com.solnelix.android.video.VideoPlayerActivity;
import com.solnelix.android.voice.PlayVoiceActivity;

import java.math.BigDecimal;
import java.util.LinkedList;
import java.util.List;

/**
 * 说明：二人聊天所用Adapter
 */
public class ChatAdapter extends BaseAdapter {

    /**
     * 回话样式
     */
    public static final String ChatType_Letter = "letter";//封装良好的消息样式
    /**
     * Only this value changes rendering: getView hides the avatar for it, while any other value,
     * including ChatType_Letter or null, keeps the avatar.
     */
    public static final String ChatType_Chat = "chat";//持续的聊天对话样式

    private String chatType;//聊天样式
    /**
     * Backing list for every row; the three-argument constructor keeps the caller's list itself,
     * so edits made through this adapter or by the caller are seen by both.
     */
    private LinkedList<Chat> datas = new LinkedList<Chat>();
    private Context mContext;
    private LayoutInflater mLayoutInflater;
    /**
     * Unlock prices are stored in tenths, because the dialogs show value / 10.0f in the price
     * text: image 20 shows 2.0, cap 30 shows 3.0, voice 40 shows 4.0 and video 60 shows 6.0.
     * setPrice replaces all four.
     */
    private int image = 20;
    private int imageGet = 10;
    private int cap = 30;
    private int capGet = 20;
    private int voice = 40;
    private int voiceGet = 25;
    private int video = 60;
    private int videoGet = 40;


    /**
     * Leaves mContext and mLayoutInflater null, so an adapter built this way cannot render rows,
     * because getView inflates through the inflater.
     */
    public ChatAdapter() {
    }

    public ChatAdapter(Context mContext) {
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(mContext);
    }

    public ChatAdapter(Context mContext, LinkedList<Chat> datas) {
        this.mContext = mContext;
        this.mLayoutInflater = LayoutInflater.from(mContext);
        this.datas = datas;
    }

    public String getChatType() {
        return chatType;
    }

    public void setChatType(String chatType) {
        this.chatType = chatType;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Chat getItem(int position) {
        return datas.get(position);
    }

    /**
     * Row ids are just positions, so an item's id changes whenever addFirst or removeItem shifts
     * the list.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    public Context getmContext() {
        return mContext;
    }

    /**
     * Attaches one row-click handler that opens each content type in a suitable screen or external
     * app. Voice rows do nothing here because getView gives their image its own click handler, and
     * paid multi-field text is likewise handled by image click handlers.
     */
    public void setSimpleListener(AbsListView listView) {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final Chat topic = (Chat) parent.getItemAtPosition(position);
                if ("0".equals(topic.getContentType())) {
                    String[] real = topic.getContent().split("###");
                    // Only single-field text opens WordsActivity with the full content; text that
                    // splits into several fields is a paid item and is ignored here.
                    if (real.length <= 1) {
                        Intent intent = new Intent(mContext, WordsActivity.class);
                        intent.putExtra("data", topic.getContent());
                        mContext.startActivity(intent);
                    }
                } else if ("1".equals(topic.getContentType())) {//图片——大图显示
                    String[] str = new String[1];
                    str[0] = NetImageTools.getRealUrl(topic.getContent());
                    UIHelper.toPictureShow(mContext, str, 0);
                } else if ("4".equals(topic.getContentType())) {//文件——文件打开
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an
                    // Activity; the same flag is set on the map and video intents.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri fileUri = Uri.parse(topic.getContent());
                    intent.setData(fileUri);
                    // startActivity throws when no installed app handles the URI, so the exception
                    // is caught and shown as a toast instead of crashing the list.
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "您需要安装至少一款能打开此文件的软件", Toast.LENGTH_SHORT).show();
                    }
                } else if ("5".equals(topic.getContentType())) {//定位——调用地图软件
                    try {
                        //geo:0,0?q=要搜索的内容
                        Uri geoUri = Uri.parse("geo:" + topic.getContent() + "?" + "q=" + topic.getUserByUserOneId().getNickname());
                        Intent mapIntent = new Intent(Intent.ACTION_VIEW, geoUri);
                        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mContext.startActivity(mapIntent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "您需要安装至少一款地图软件", Toast.LENGTH_SHORT).show();
                    }
                } else if ("3".equals(topic.getContentType())) {//视频——调用系统播放器
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Uri uri = Uri.parse(NetImageTools.getRealUrl(topic.getContent()));
                    intent.setDataAndType(uri, "video/*");
                    try {
                        mContext.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Toast.makeText(mContext, "您需要安装至少一款视频播放软件", Toast.LENGTH_SHORT).show();
                    }
                } else if ("2".equals(topic.getContentType())) {//语音

                }
            }
        });

    }

    /**
     * Marks a paid Chat as viewed by rewriting its encoded content rather than a separate field,
     * so the next getView derives the status from the text. It scans from the end, and only the
     * last Chat with this id is changed. Every "###0###" becomes "###1###", and when delete is the
     * string "true" every "###false###" becomes "###true###". For example
     * "6###a###b###c###0###d###false###9" becomes "6###a###b###c###1###d###true###9", giving
     * real[4] "1" and real[6] "true", so the row redraws as deleted.
     */
    public void setMoneyViewed(String chatId, String delete) {
        for (int i = datas.size() - 1; i >= 0; i--) {
            Chat chat = datas.get(i);
            if (!chat.getId().equals(chatId)) {
                continue;
            }
            chat.setContent(chat.getContent().replace("###0###", "###1###"));
            if ("true".equals(delete)) {
                chat.setContent(chat.getContent().replace("###false###", "###true###"));
            }
            // The list is refreshed only when a match is found; an unknown id leaves the list
            // untouched and causes no redraw.
            notifyDataSetChanged();
            break;
        }
    }

    /**
     * Plain bundle of one row's views, built fresh in each getView call and never stored as a view
     * tag.
     */
    class ViewHolder {
        ImageView imgIcon;
        ImageView imgPic;
        TextView tvContentType;
        TextView tvStatus;

        TextView tvDate;
        TextView tvContent;
    }

    /**
     * Builds a brand-new row on every call and never reuses convertView, so listeners and
     * visibility set here cannot carry over from another message. It picks the layout, fills the
     * avatar and date, then renders the content; for paid items the show* helpers set the image,
     * the status label and the click behaviour.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder v = new ViewHolder();

        final Chat topic = datas.get(position);
        View view = null;


        // Messages sent by the logged-in user use item_chat_to; every other message uses
        // item_chat_from.
        if (topic.getUserByUserOneId().getId().equals(Config.getAppConfig(mContext).getUserId())) {
            view = mLayoutInflater.inflate(R.layout.item_chat_to, null);
        } else {
            view = mLayoutInflater.inflate(R.layout.item_chat_from, null);
        }

        v.imgIcon = (ImageView) view.findViewById(R.id.usericon);
        v.imgPic = (ImageView) view.findViewById(R.id.image);

        v.tvContentType = (TextView) view.findViewById(R.id.contentType);
        v.tvStatus = (TextView) view.findViewById(R.id.status);
        // Type and status labels start hidden; only the paid branches turn them on.
        v.tvContentType.setVisibility(View.GONE);
        v.tvStatus.setVisibility(View.GONE);

        if (chatType != null && ChatType_Chat.equals(chatType)) {
            v.imgIcon.setVisibility(View.GONE);
        }

        v.tvDate = (TextView) view.findViewById(R.id.date);
        v.tvContent = (TextView) view.findViewById(R.id.content);

        NetImageTools.getInstance().setImage(v.imgIcon, R.drawable.ic_user, NetImageTools.getRealUrl(topic.getUserByUserOneId().
                getHeadImg(1, DensityUtil.dip2px(mContext, 48), DensityUtil.dip2px(mContext, 48), 60, null, 1)));
        // Both branches open UserSpaceContainer. For another sender, the User object is also
        // passed serialized under "user" so the screen has that person's data.
        v.imgIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (topic.getUserByUserOneId().getId().equals(Config.getAppConfig(mContext).getUserId())) {
                    //我的资料
                    Intent intent = new Intent(mContext, UserSpaceContainer.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("who", 4);//查看自己
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                } else {
                    //其他用户资料
                    Intent intent = new Intent(mContext, UserSpaceContainer.class);
                    Bundle bundle = new Bundle();
                    bundle.putInt("who", 8);//查别人
                    bundle.putSerializable("user", topic.getUserByUserOneId());
                    intent.putExtras(bundle);
                    mContext.startActivity(intent);
                }
            }
        });

        v.tvDate.setText(StringUtils.friendly_time(mContext, topic.getTime()));

        // A null content type is also drawn as text; the "0" literal is compared first, so a null
        // type does not throw.
        if ("0".equals(topic.getContentType()) || topic.getContentType() == null) {
            v.tvContent.setVisibility(View.VISIBLE);
            v.imgPic.setVisibility(View.GONE);
            // String.split drops trailing empty fields, so "hello" gives one field and is shown as
            // plain text. Any content with "###" between non-empty parts becomes a paid layout;
            // for example "7###u###p###x###0" gives five fields with real[0] "7".
            String[] real = topic.getContent().split("###");
            // These visibilities are the default for every paid item; the "a" branch below undoes
            // them.
            if (real.length > 1) {
                v.tvContent.setVisibility(View.GONE);
                v.imgPic.setVisibility(View.VISIBLE);
                v.tvContentType.setVisibility(View.VISIBLE);
                v.tvStatus.setVisibility(View.VISIBLE);
                // A first field of "a" marks an item whose content has been replaced by a viewed
                // notice, so the row goes back to plain text with the labels hidden.
                if ("a".equals(real[0])) {
                    TextViewTool.setContent(mContext, v.tvContent, "内容被查看了");
                    v.tvContent.setVisibility(View.VISIBLE);
                    v.imgPic.setVisibility(View.GONE);
                    v.tvContentType.setVisibility(View.GONE);
                    v.tvStatus.setVisibility(View.GONE);
                } else if ("6".equals(real[0])) {
                    v.tvContentType.setText("来自相册图片");
                    // real[6] equal to "true" draws the item as deleted. The length check avoids
                    // indexing past shorter contents, and the 7, 8 and 9 branches repeat the same
                    // test before calling their own helpers.
                    if (real.length >= 7 && "true".equals(real[6])) {
                        setIsDeleted(v);
                    } else {
                        showMoneyImage(v, topic, real);
                    }
                } else if ("7".equals(real[0])) {
                    v.tvContentType.setText("现场拍摄照片");
                    if (real.length >= 7 && "true".equals(real[6])) {
                        setIsDeleted(v);
                    } else {
                        showMoneyCap(v, topic, real);
                    }
                } else if ("8".equals(real[0])) {
                    v.tvContentType.setText("现场录制语音");
                    if (real.length >= 7 && "true".equals(real[6])) {
                        setIsDeleted(v);
                    } else {
                        showMoneyVoice(v, topic, real);
                    }
                } else if ("9".equals(real[0])) {
                    v.tvContentType.setText("现场拍摄小视频");
                    if (real.length >= 7 && "true".equals(real[6])) {
                        setIsDeleted(v);
                    } else {
                        showMoneyVideo(v, topic, real);
                    }
                }
            } else {
                TextViewTool.setContent(mContext, v.tvContent, topic.getContent());
            }
        } else {
            // Non-text types always show the image view. The branches below only choose what it
            // displays, and only the voice branch adds a click handler.
            v.tvContent.setVisibility(View.GONE);
            v.imgPic.setVisibility(View.VISIBLE);
            if ("1".equals(topic.getContentType())) {//图片——大图显示
                NetImageTools.getInstance().setImage(v.imgPic, R.drawable.qz_icon_default_photo, NetImageTools.getRealUrl(topic.getContent()));
            } else if ("4".equals(topic.getContentType())) {//文件——文件打开
                v.imgPic.setImageResource(R.drawable.ic_file);
            } else if ("5".equals(topic.getContentType())) {//定位——调用地图软件
                // Location rows show a static map image built from the content by
                // APIs.getStaticMapUrl, with the default photo as placeholder.
                NetImageTools.getInstance().setImage(v.imgPic, R.drawable.qz_icon_default_photo, APIs.getStaticMapUrl(topic.getContent()));
            } else if ("3".equals(topic.getContentType())) {//视频——调用系统播放器
                v.imgPic.setImageResource(R.drawable.ic_action_av_play_over_video);
            } else if ("2".equals(topic.getContentType())) {//语音——点击播放
                // The cast requires anim_voice to be an animation-list drawable; the captured
                // AnimationDrawable runs while the clip plays.
                v.imgPic.setImageResource(R.drawable.anim_voice);
                final AnimationDrawable ad = (AnimationDrawable) v.imgPic.getDrawable();
                v.imgPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ad.start();
                        // The listener is registered before play so that onPlayStoped can stop
                        // this row's animation; the progress and start callbacks are left empty.
                        AudioPlayer.setmAudioPlayListener(new AudioPlayer.AudioPlayListener() {
                            @Override
                            public void onPlaying(int progress) {
                            }

                            @Override
                            public void onPlayStoped() {
                                ad.stop();
                            }

                            @Override
                            public void onPlayStart() {

                            }
                        });
                        AudioPlayer.play(mContext, topic.getContent());
                    }
                });
            }
        }


        return view;
    }

    private void postViewedChat(final String chatId, String chatType, String aid, String bid) {
    }


    /**
     * Renders a paid album picture. The status label reads viewed whenever "###1###" occurs
     * anywhere in the content. The image is real[1] for the sender, or once real[4] is "1";
     * otherwise it is real[2]. A tap asks for payment only while real[4] is "0" and the viewer is
     * not the sender; everyone else goes straight to the picture viewer with real[1].
     */
    private void showMoneyImage(final ViewHolder v, final Chat topic, final String[] real) {
        if (topic.getContent().contains("###1###")) {
            v.tvStatus.setText("已经查看");
        } else {
            v.tvStatus.setText("未查看");
        }
        if (topic.getUserByUserOneId().getId().equals(Config.getAppConfig(mContext).getUserId())
                || "1".equals(real[4])) {
            NetImageTools.getInstance()
                    .setImage(v.imgPic, R.drawable.qz_icon_default_photo, NetImageTools.getRealUrl(real[1]));
        } else {
            NetImageTools.getInstance()
                    .setImage(v.imgPic, R.drawable.qz_icon_default_photo, NetImageTools.getRealUrl(real[2]));
        }
        v.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("0".equals(real[4]) && !topic.getUserByUserOneId().getId()
                        .equals(Config.getAppConfig(mContext).getUserId())) {
                    // The price text is image / 10.0f, so the default 20 shows 2.0 and
                    // setPrice(15, ...) would show 1.5; it is built when the dialog opens, so the
                    // latest setPrice applies.
                    new AlertDialog.Builder(mContext).setMessage("对方给您发送一个私密图片，这个相片来自相册上传，" +
                            "您需要花费" + image / 10.0f + "元就可以查看，阅后即焚。开通樱桃黄金会员，" +
                            "不会阅后即焚，且享受折扣优惠。").setPositiveButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            // On success the picture opens first, then the Chat takes the server's
                            // content and status and the list refreshes. The captured real array
                            // still holds the old fields, but the redrawn row parses the new
                            // content.
                            AppService.getInstance(mContext).viewMoneyChat(topic.getId(),
                                    Config.getAppConfig(mContext).getUserId(),
                                    new ServiceFinished<ChatResult>() {
                                        @Override
                                        public void onSuccess(ChatResult object) {
                                            super.onSuccess(object);
                                            String[] str = new String[1];
                                            str[0] = NetImageTools.getRealUrl(real[1]);
                                            UIHelper.toPictureShow(mContext, str, 0);
                                            topic.setContent(object.getResults().getContent());
                                            topic.setStatus(object.getResults().getStatus());
                                            notifyDataSetChanged();
                                            // A "###true###" field in the new content triggers a
                                            // warning that the item is destroyed after viewing and
                                            // should be saved.
                                            if (topic.getContent().contains("###true###")) {
                                                Toast.makeText(mContext, "查看后就会销毁，请及时保存", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onNotSuccess(StringResult result) {
                                            // Only this exact balance-shortage message opens the
                                            // recharge dialog; every other failure falls back to
                                            // ServiceFinished's default handling.
                                            if ("余额不足".equals(result.getResults())) {
                                                noMoreMoney();
                                            } else {
                                                super.onNotSuccess(result);
                                            }
                                        }
                                    });

                        }
                    }).setNeutralButton("开通会员", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The neutral button opens the membership purchase screen without
                            // unlocking this item.
                            mContext.startActivity(new Intent(mContext, BuyVipActivity.class));
                        }
                    }).setNegativeButton("取消", null).create().show();
                } else {
                    String[] str = new String[1];
                    str[0] = NetImageTools.getRealUrl(real[1]);
                    UIHelper.toPictureShow(mContext, str, 0);
                }
            }
        });
    }


    /**
     * Follows the same flow as showMoneyImage for a photo taken on the spot; only the dialog text
     * and the price differ, with cap 30 showing 3.0.
     */
    private void showMoneyCap(final ViewHolder v, final Chat topic, final String[] real) {

        if (topic.getContent().contains("###1###")) {
            v.tvStatus.setText("已经查看");
        } else {
            v.tvStatus.setText("未查看");
        }
        if (topic.getUserByUserOneId().getId().equals(Config.getAppConfig(mContext).getUserId())
                || "1".equals(real[4])) {
            NetImageTools.getInstance()
                    .setImage(v.imgPic, R.drawable.qz_icon_default_photo, NetImageTools.getRealUrl(real[1]));
        } else {
            NetImageTools.getInstance()
                    .setImage(v.imgPic, R.drawable.qz_icon_default_photo, NetImageTools.getRealUrl(real[2]));
        }
        v.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("0".equals(real[4]) && !topic.getUserByUserOneId().getId()
                        .equals(Config.getAppConfig(mContext).getUserId())) {
                    new AlertDialog.Builder(mContext).setMessage("对方给您发送一个私密相片,这个" +
                            "相片来自实时拍摄，您需要花费" + cap / 10.0f + "元就可以查看,阅后即焚。开通樱桃黄金会员，" +
                            "不会阅后即焚，且享受折扣优惠。").setPositiveButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AppService.getInstance(mContext).viewMoneyChat(topic.getId(),
                                    Config.getAppConfig(mContext).getUserId(),
                                    new ServiceFinished<ChatResult>() {
                                        @Override
                                        public void onSuccess(ChatResult object) {
                                            super.onSuccess(object);
                                            String[] str = new String[1];
                                            str[0] = NetImageTools.getRealUrl(real[1]);
                                            UIHelper.toPictureShow(mContext, str, 0);
                                            topic.setContent(object.getResults().getContent());
                                            topic.setStatus(object.getResults().getStatus());
                                            notifyDataSetChanged();
                                            if (topic.getContent().contains("###true###")) {
                                                Toast.makeText(mContext, "查看后就会销毁，请及时保存", Toast.LENGTH_SHORT).show();
                                            }
                                        }

                                        @Override
                                        public void onNotSuccess(StringResult result) {
                                            if ("余额不足".equals(result.getResults())) {
                                                noMoreMoney();
                                            } else {
                                                super.onNotSuccess(result);
                                            }
                                        }
                                    });

                        }
                    }).setNeutralButton("开通会员", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mContext.startActivity(new Intent(mContext, BuyVipActivity.class));
                        }
                    }).setNegativeButton("取消", null).create().show();
                } else {
                    String[] str = new String[1];
                    str[0] = NetImageTools.getRealUrl(real[1]);
                    UIHelper.toPictureShow(mContext, str, 0);
                }
            }
        });
    }


    /**
     * Opened when viewMoneyChat fails with the balance-shortage message. The positive button opens
     * WalletActivity, the neutral button opens WalletHelpActivity, and cancel just closes the
     * dialog.
     */
    private void noMoreMoney() {
        new AlertDialog.Builder(mContext)
                .setMessage("余额不足，请您充值")
                .setPositiveButton("充值",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mContext.startActivity(new Intent(mContext,
                                        WalletActivity.class));
                            }
                        })
                .setNegativeButton(R.string.cancel, null)
                .setNeutralButton("帮助",
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                mContext.startActivity(new Intent(mContext,
                                        WalletHelpActivity.class));
                            }
                        })
                .show();
    }


    /**
     * Paid voice items always show the fixed voice_fufei icon, and the status label appends
     * real[7] as seconds, so the content must split into at least eight fields. Unlocking works as
     * for images, except that a successful unlock plays the clip through playVoice instead of
     * opening a picture.
     */
    private void showMoneyVoice(final ViewHolder v, final Chat topic, final String[] real) {
        if (topic.getContent().contains("###1###")) {
            v.tvStatus.setText("已经查看 " + real[7] + "秒");
        } else {
            v.tvStatus.setText("未查看 " + real[7] + "秒");
        }

        v.imgPic.setImageResource(R.drawable.voice_fufei);
        v.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("0".equals(real[4]) && !topic.getUserByUserOneId().getId()
                        .equals(Config.getAppConfig(mContext).getUserId())) {
                    new AlertDialog.Builder(mContext).setMessage("对方给您发送一个刚刚录制的私密语音，" +
                            "您需要花费" + voice / 10.0f + "元就可以查看，阅后即焚。开通樱桃黄金会员，" +
                            "不会阅后即焚，且享受折扣优惠。").setPositiveButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AppService.getInstance(mContext).viewMoneyChat(topic.getId(),
                                    Config.getAppConfig(mContext).getUserId(),
                                    new ServiceFinished<ChatResult>() {
                                        @Override
                                        public void onSuccess(ChatResult object) {
                                            super.onSuccess(object);
                                            topic.setContent(object.getResults().getContent());
                                            topic.setStatus(object.getResults().getStatus());
                                            notifyDataSetChanged();
                                            if (topic.getContent().contains("###true###")) {
                                                Toast.makeText(mContext, "查看后就会销毁，请及时保存", Toast.LENGTH_SHORT).show();
                                            }
                                            // Playback starts only after the Chat is updated and
                                            // the list refreshed; it uses the real array captured
                                            // before the call.
                                            playVoice(real, v, topic);
                                        }

                                        @Override
                                        public void onNotSuccess(StringResult result) {
                                            if ("余额不足".equals(result.getResults())) {
                                                noMoreMoney();
                                            } else {
                                                super.onNotSuccess(result);
                                            }
                                        }
                                    });

                        }
                    }).setNeutralButton("开通会员", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mContext.startActivity(new Intent(mContext, BuyVipActivity.class));
                        }
                    }).setNegativeButton("取消", null).create().show();
                } else {
                    playVoice(real, v, topic);
                }
            }


        });
    }

    /**
     * Opens PlayVoiceActivity with the clip URL from real[1] and the length rounded half up to
     * whole seconds: "3.5" gives 4 and "2.4" gives 2. real[7] must be a decimal number, since new
     * BigDecimal throws NumberFormatException otherwise.
     */
    private void playVoice(String[] real, ViewHolder v, Chat topic) {
        Intent intent = new Intent(mContext, PlayVoiceActivity.class);
        String url = NetImageTools.getRealUrl(real[1]);
        intent.putExtra("url", url);
        BigDecimal seconds = new BigDecimal(real[7]);
        int time = seconds.setScale(0, BigDecimal.ROUND_HALF_UP).intValue();
        intent.putExtra("time", time);
        mContext.startActivity(intent);
    }

    /**
     * Paid videos always show real[2] as the preview, even to the sender, and play real[1] in
     * VideoPlayerActivity under the "path" extra. The unlock dialog quotes video / 10.0f, which is
     * 6.0 by default. On success the Chat is updated and the list refreshed before the player
     * starts.
     */
    private void showMoneyVideo(final ViewHolder v, final Chat topic, final String[] real) {

        if (topic.getContent().contains("###1###")) {
            v.tvStatus.setText("已经查看");
        } else {
            v.tvStatus.setText("未查看");
        }
        NetImageTools.getInstance()
                .setImage(v.imgPic, R.drawable.qz_icon_default_photo, NetImageTools.getRealUrl(real[2]));
        v.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ("0".equals(real[4]) && !topic.getUserByUserOneId().getId()
                        .equals(Config.getAppConfig(mContext).getUserId())) {
                    new AlertDialog.Builder(mContext).setMessage("对方给您发送一个刚刚录制的私密视频，" +
                            "您需要花费" + video / 10.0f + "元就可以查看，阅后即焚。开通樱桃黄金会员，" +
                            "不会阅后即焚，且享受折扣优惠。").setPositiveButton("查看", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            AppService.getInstance(mContext).viewMoneyChat(topic.getId(),
                                    Config.getAppConfig(mContext).getUserId(),
                                    new ServiceFinished<ChatResult>() {
                                        @Override
                                        public void onSuccess(ChatResult object) {
                                            super.onSuccess(object);
                                            String[] str = new String[1];
                                            str[0] = NetImageTools.getRealUrl(real[1]);
                                            Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                                            intent.putExtra("path", str[0]);
                                            topic.setContent(object.getResults().getContent());
                                            topic.setStatus(object.getResults().getStatus());
                                            if (topic.getContent().contains("###true###")) {
                                                Toast.makeText(mContext, "查看后就会销毁，请及时保存", Toast.LENGTH_SHORT).show();
                                            }
                                            notifyDataSetChanged();
                                            mContext.startActivity(intent);
                                        }

                                        @Override
                                        public void onNotSuccess(StringResult result) {
                                            if ("余额不足".equals(result.getResults())) {
                                                noMoreMoney();
                                            } else {
                                                super.onNotSuccess(result);
                                            }
                                        }
                                    });

                        }
                    }).setNeutralButton("开通会员", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mContext.startActivity(new Intent(mContext, BuyVipActivity.class));
                        }
                    }).setNegativeButton("取消", null).create().show();
                } else {
                    String[] str = new String[1];
                    str[0] = NetImageTools.getRealUrl(real[1]);
                    Intent intent = new Intent(mContext, VideoPlayerActivity.class);
                    intent.putExtra("path", str[0]);
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Replaces a deleted paid item with the fire image and a click that only shows a toast, so
     * none of the item's media URLs are loaded; the status label still reads as viewed.
     */
    private void setIsDeleted(ViewHolder v) {
        v.imgPic.setImageResource(R.drawable.img_fire);
        v.imgPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(mContext, "已经被小火君吃掉了", Toast.LENGTH_SHORT).show();
            }
        });
        v.tvStatus.setText("已经查看");
    }


    /**
     * Empties the shared list in place, so a list handed to the three-argument constructor is
     * cleared too.
     */
    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    /**
     * Prepends items one at a time, which reverses the batch: adding [A, B, C] in front of [X]
     * gives [C, B, A, X]. Callers that want the batch order kept must pass it reversed.
     */
    public void addFirst(List<Chat> items) {
        for (Chat chat : items) {
            datas.addFirst(chat);
        }
        notifyDataSetChanged();
    }

    public void addFirst(Chat chat) {
        datas.addFirst(chat);
        notifyDataSetChanged();
    }

    public void addLast(Chat chat) {
        datas.add(chat);
        notifyDataSetChanged();
    }

    /**
     * Appends in the given order, so [A, B] added after [X] gives [X, A, B].
     */
    public void addLast(List<Chat> items) {
        datas.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * LinkedList.remove drops only the first element equal under Chat.equals; if none matches
     * nothing is removed, but the list is still refreshed.
     */
    public void removeItem(Chat chat) {
        datas.remove(chat);
        notifyDataSetChanged();
    }

    /**
     * Updates the four prices quoted in unlock dialogs. The text is built when a dialog opens and
     * prices never appear in a row, so no refresh is needed.
     */
    public void setPrice(int image, int cap, int voice, int video) {
        this.image = image;
        this.cap = cap;
        this.voice = voice;
        this.video = video;
    }
}
