/*
 * Lets the user either start a new team meeting from a typed topic or join one by a nine-digit
 * number, while the front camera shows a live preview behind the form. start picks the mode and
 * the team through Intent extras; onCreate wires the views first, then applies the mode to the
 * texts and input rules, then opens the camera and hooks the surface callbacks that run its
 * preview. The mute, speaker and video toggles only update three fields, which are copied into
 * TeamAVChatProfile just before AVChatKit.outgoingTeamCall. Creating a meeting calls
 * MeetingCreateTask, optionally shares the channel with the team through TransmitVideoTask, and
 * only then enters the call.
 */
package com.calrelor.im.droid.presentation.extensions.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.calrelor.im.R;
import com.calrelor.im.droid.data.pojo.Meeting;
import com.calrelor.im.droid.domian.executor.UseCase;
import com.calrelor.im.droid.domian.executor.UseCaseHandler;
import com.calrelor.im.droid.domian.executor.UseCaseResponse;
import com.calrelor.im.droid.domian.interactor.MeetingCreateTask;
import com.calrelor.im.droid.domian.interactor.TransmitVideoTask;
import com.calrelor.im.droid.domian.interactor.UseCaseRequestFactory;
import com.calrelor.im.droid.presentation.utilities.AndroidKit;
import com.netease.nim.avchatkit.AVChatKit;
import com.netease.nim.avchatkit.TeamAVChatProfile;
import com.netease.nim.avchatkit.common.imageview.HeadImageView;
import com.netease.nim.uikit.api.NimUIKit;
import com.netease.nim.uikit.common.activity.UI;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class MeetingCreatActivity extends UI implements SurfaceHolder.Callback{
    /**
     * Intent extra keys written by start and read by onParseIntent.
     */
    private static final String TEAM_ID = "teamId";
    private static final String IS_CREATE = "is_create";

    private TextView titleText;
    private EditText contentText;
    private Button closeBtn;
    private Button commitBtn;
    private HeadImageView avatarBg;

    /**
     * True for creating a meeting, false for joining; the commit button's click handler branches
     * on it.
     */
    private boolean isCreate;
    /**
     * Team that a newly created meeting is shared with; null or empty skips sharing.
     */
    private String teamID;

    /**
     * Front camera, or null when the device reports none; every use below checks for null first.
     */
    private Camera mCamera;
    private SurfaceView surfaceView;

    /**
     * isCreate picks the create or join mode; teamID may be null when no team should be notified.
     */
    public static void start(Context context, boolean isCreate, String teamID) {
        Intent intent = new Intent();
        intent.putExtra(IS_CREATE, isCreate);
        intent.putExtra(TEAM_ID, teamID);
        intent.setClass(context, MeetingCreatActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the bottom-in animation applies to this activity's entry.
        overridePendingTransition(R.anim.bottom_in,R.anim.bottom_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_meeting_creat_layout);
        // Order matters: onParseIntent and initCamera use the views found here.
        findViews();
        onParseIntent();
        initCamera();
        translucentStatus();
    }

    private void findViews() {
        titleText = findView(R.id.title_text);
        contentText = findView(R.id.content_text);
        closeBtn = findView(R.id.close_btn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        commitBtn = findView(R.id.commit_btn);
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each path validates its own input and shows a toast when it is rejected, leaving
                // the screen open.
                if (isCreate) {
                    createMeeting();
                } else {
                    joinMeeting();
                }
            }
        });
        surfaceView = (SurfaceView) findView(R.id.surface);
        avatarBg = (HeadImageView) findView(R.id.avatar_bg);
        // Shows the user's own avatar, which covers the surface whenever video is turned off.
        avatarBg.loadBuddyAvatar(NimUIKit.getAccount());
        View controlView = findView(R.id.avchat_video_bottom_control);

        final ImageButton mute_btn_bg = (ImageButton) controlView.findViewById(R.id.avchat_audio_mute_bg);
        final ImageButton mute_btn = (ImageButton) controlView.findViewById(R.id.btn_mute);

        mute_btn_bg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                // Each toggle flips its button's selected state and mirrors it into a field;
                // nothing reaches a call until goingTeamMeeting copies the fields.
                mute_btn.setSelected(!mute_btn.isSelected());
                isMute = mute_btn.isSelected();
            }
        });

        final ImageButton speaker_btn_bg = (ImageButton) controlView.findViewById(R.id.avchat_audio_speaker_bg);
        final ImageButton speaker_btn = (ImageButton) controlView.findViewById(R.id.avchat_audio_speaker);
        // Starts selected because isSpeaker is initialised to true, and field initialisers have
        // run before onCreate.
        speaker_btn.setSelected(isSpeaker);

        speaker_btn_bg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                speaker_btn.setSelected(!speaker_btn.isSelected());
                isSpeaker = speaker_btn.isSelected();
            }
        });

        final ImageButton video_btn_bg = (ImageButton) controlView.findViewById(R.id.avchat_audio_video_bg);
        final ImageButton video_btn = (ImageButton) controlView.findViewById(R.id.avchat_audio_video);

        video_btn_bg.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view) {
                video_btn.setSelected(!video_btn.isSelected());
                isCloseVideo = video_btn.isSelected();
                // A selected button means video is off: the preview stops and the avatar covers
                // the surface. Without a front camera only the avatar changes.
                if (video_btn.isSelected()) {
                    //close
                    if (mCamera != null) mCamera.stopPreview();
                    avatarBg.setVisibility(View.VISIBLE);
                } else {
                    if (mCamera != null) mCamera.startPreview();
                    avatarBg.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void onParseIntent() {
        teamID = getIntent().getStringExtra(TEAM_ID);
        // A missing extra defaults to create mode.
        isCreate = getIntent().getBooleanExtra(IS_CREATE, true);
        if (isCreate) {
            titleText.setText(R.string.meeting_create_title);
            contentText.setInputType(InputType.TYPE_CLASS_TEXT);
            commitBtn.setText(R.string.meeting_create_commit_start);
        } else {
            titleText.setText(R.string.meeting_create_join_title);
            // Join mode accepts digits only and caps the length at nine, matching the exact-length
            // check in joinMeeting.
            contentText.setInputType(InputType.TYPE_CLASS_NUMBER);
            contentText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(9)});
            commitBtn.setText(R.string.meeting_create_commit_join);
        }
    }

    private void initCamera() {
        // Scans every camera and opens a front-facing one with its preview rotated by 90 degrees;
        // with no front camera mCamera stays null and no preview is ever started.
        int cameraCount = Camera.getNumberOfCameras();
        for (int i = 0; i < cameraCount; i++) {
            Camera.CameraInfo camerainfo = new Camera.CameraInfo();
            Camera.getCameraInfo(i, camerainfo);
            // 代表摄像头的方位，目前有定义值两个分别为CAMERA_FACING_FRONT前置和CAMERA_FACING_BACK后置
            if (camerainfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                mCamera = Camera.open(i);
                mCamera.setDisplayOrientation(90);
            }
        }
        // The preview is started from surfaceCreated, once the surface exists to draw into.
        surfaceView.getHolder().addCallback(MeetingCreatActivity.this);
    }

    private String getTopic() {
        // Returns "" for an empty field; callers read it again at call time, so the topic always
        // reflects the current text.
        String topic = "";
        if (contentText.length() > 0) {
            topic = contentText.getText().toString();
        }
        return topic;
    }

    private boolean isMute = false;
    private boolean isSpeaker = true;
    private boolean isCloseVideo = false;

    private void goingTeamMeeting(Context context, boolean createGroup, String channelId, String teamIds, final ArrayList<String> targets,  final String topic) {
        // The three toggle fields are pushed into the shared profile before the outgoing call
        // starts, and the activity finishes afterwards; every caller here passes false for
        // createGroup.
        TeamAVChatProfile.sharedInstance().setTeamAVChatting(true);
        TeamAVChatProfile.sharedInstance().setMute(isMute);
        TeamAVChatProfile.sharedInstance().setSpeaker(isSpeaker);
        TeamAVChatProfile.sharedInstance().setCloseVideo(isCloseVideo);
        AVChatKit.outgoingTeamCall(context, createGroup, channelId, teamIds, targets, topic);
        finish();
    }

    private void joinMeeting() {
        // Only exactly nine characters pass: "123456789" joins with that number as teamIds, no
        // channel id, no targets and a null topic, while "12345" shows the number error.
        if (contentText.length() == 9) {
            goingTeamMeeting(MeetingCreatActivity.this, false, null, contentText.getText().toString(), new ArrayList<String>(), null);
        } else {
            AndroidKit.toast(getString(R.string.toast_meeting_number_error));
        }
    }

    private void createMeeting() {

        // A blank topic stops here with a toast; otherwise MeetingCreateTask runs through
        // UseCaseHandler and the callback continues with the returned Meeting.
        if (getTopic().length() > 0) {
            UseCaseHandler.getInstance().execute(new MeetingCreateTask(), UseCaseRequestFactory.buildMeetingCreateRequest(getTopic()), new UseCase.UseCaseCallback<UseCaseResponse<Meeting>>() {
                @Override
                public void onSuccess(UseCaseResponse<Meeting> response) {
                    Meeting meeting = response.getData();
                    creatMeetingSuccess(MeetingCreatActivity.this, meeting);
                }

                @Override
                public void onError(String error) {
                    AndroidKit.toast(error);
                }
            });
        } else {
            AndroidKit.toast(getString(R.string.toast_meeting_title_empty));
        }
    }

    private void creatMeetingSuccess(final Activity activity, final Meeting meeting) {
        // With a team id the channel is first sent to that team as a single target of type 1, and
        // the call is entered only if that request succeeds; an error shows a toast and keeps this
        // screen open. Without a team id the call starts at once.
        if (teamID != null && teamID.length() > 0) {
            ArrayList<Map<String, Object>> arrayList = new ArrayList<>();
            Map<String, Object> uid = new HashMap<>();
            uid.put("id", teamID);
            uid.put("type", 1);
            arrayList.add(uid);
            UseCaseHandler.getInstance().execute(new TransmitVideoTask(), UseCaseRequestFactory.buildMeetingTransmitRequest(meeting.getChannelId(), arrayList), new UseCase.UseCaseCallback<UseCaseResponse<Boolean>>() {
                @Override
                public void onSuccess(UseCaseResponse<Boolean> response) {
                    goingTeamMeeting(activity, false, meeting.getChannelId(), meeting.getChannelName(), new ArrayList<>(), getTopic());
                }

                @Override
                public void onError(String error) {
                    AndroidKit.toast(error);
                }
            });
        } else {
            // Same call as after a successful transmit, with the meeting's channel name in the
            // teamIds position.
            goingTeamMeeting(activity, false, meeting.getChannelId(), meeting.getChannelName(), new ArrayList<>(), getTopic());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the bottom animation also plays on exit; the close button and
        // goingTeamMeeting both end the screen through here.
        overridePendingTransition(R.anim.bottom_in,R.anim.bottom_out);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the camera opened in initCamera.
        if (mCamera != null) mCamera.release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // Binds the preview to the new surface and starts it; an IOException is printed and leaves
        // the preview unstarted.
        if (mCamera == null) return;
        try {
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        // The preview stops when the surface goes away; surfaceCreated starts it again, and
        // onDestroy releases the camera.
        if (mCamera != null) mCamera.stopPreview();
    }
}
