/*
 * Stand-in for the IM UI kit (not served): the chat row of a voice message; tapping plays or stops it.
 */
package com.netease.nim.uikit.business.session.viewholder;

import android.graphics.Color;
import android.util.TypedValue;
import android.widget.TextView;

import com.netease.nim.uikit.business.session.audio.AudioMessagePlayable;
import com.netease.nim.uikit.business.session.audio.MessageAudioControl;
import com.netease.nim.uikit.common.ui.recyclerview.adapter.BaseMultiItemFetchLoadAdapter;
import com.netease.nim.uikit.common.util.sys.TimeUtil;
import com.netease.nimlib.sdk.msg.attachment.AudioAttachment;

public class MsgViewHolderAudio extends MsgViewHolderBase {

    private TextView label;

    public MsgViewHolderAudio(BaseMultiItemFetchLoadAdapter adapter) {
        super(adapter);
    }

    @Override
    protected int getContentResId() {
        // Returns 0 in this stub, so the whole bubble is the single label built in
        // inflateContentView. The UI kit's audio holder returns its own layout resource instead.
        return 0;
    }

    @Override
    protected void inflateContentView() {
        label = new TextView(context);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        label.setTextColor(Color.BLACK);
        contentContainer.addView(label);
    }

    @Override
    protected void bindContentView() {
        MessageAudioControl control = MessageAudioControl.getInstance(context);
        AudioMessagePlayable playing = control.getPlayingAudio();
        showPlaying(playing != null && playing.isTheSame(message));
    }

    private void showPlaying(boolean playing) {
        AudioAttachment audio = (AudioAttachment) message.getAttachment();
        long seconds = audio == null ? 0 : TimeUtil.getSecondsByMilliseconds(audio.getDuration());
        label.setText((playing ? "\u25A0 " : "\u25B6 ") + seconds + "\"");
    }

    @Override
    public void onItemClick() {
        MessageAudioControl control = MessageAudioControl.getInstance(context);
        AudioMessagePlayable playing = control.getPlayingAudio();
        if (playing != null && playing.isTheSame(message)) {
            control.stopAudio();
            return;
        }
        final String uuid = message.getUuid();
        control.startPlayAudio(message, new MessageAudioControl.AudioControlListener() {
            @Override
            public void onAudioControllerReady(AudioMessagePlayable playable) {
                if (message != null && uuid.equals(message.getUuid())) {
                    showPlaying(true);
                }
            }

            @Override
            public void onEndPlay(AudioMessagePlayable playable) {
                if (message != null && uuid.equals(message.getUuid())) {
                    showPlaying(false);
                }
            }
        });
    }
}
