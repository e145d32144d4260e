package com.example.netsdk_demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dalvaro.gzdx_sec.MainActivity;
import com.dalvaro.gzdx_sec.Page;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    /**
     * Rebuilt in setUp for each test; login and message read the intents and dialogs it started.
     */
    private MainActivity activity;

    @Before
    public void setUp() {
        activity = Page.open();
    }

    /**
     * Constructing the manager starts the login. This then polls until an activity start is queued
     * or the alert shows something other than the placeholder text. It returns the alert's
     * message, or the placeholder when no alert exists, as on a successful login.
     */
    private String login(String json) throws Exception {
        new PlayLiveManager(activity, new JSONObject(json));
        Page.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null || !"正在登录...".equals(message()));
        return message();
    }

    /**
     * With no alert yet, this returns the text the wait loop treats as still logging in, so
     * waitFor keeps polling until a real alert or an activity start appears.
     */
    private String message() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "正在登录..." : shadowOf(dialog).getMessage().toString();
    }

    /**
     * The row's image view, whose VISIBLE state marks the playing channel; this throws if the row
     * at that position is not laid out, since findViewHolderForAdapterPosition then gives null.
     */
    private View mark(RecyclerView grid, int position) {
        return grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.image);
    }

    @Test
    public void loginOpensLiveViewAndTapSwitchesChannel() throws Exception {
        login("{\"ip\":\"127.0.0.1\",\"port\":80,\"userName\":\"admin\",\"password\":\"admin123\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayLiveActivity.class.getName(), intent.getComponent().getClassName());

        // setup() drives create, start, resume and visible, so the screen queries channels and
        // begins playing before the checks below.
        PlayLiveActivity live = Robolectric.buildActivity(PlayLiveActivity.class, intent).setup().get();
        RecyclerView grid = live.findViewById(R.id.recy_grid);
        TextView title = live.findViewById(R.id.tv_title);
        assertEquals(3, grid.getAdapter().getItemCount());
        // The mark may appear after setup returns, so the test polls. Channel 0 (Gate) plays
        // first, and the title follows the playing channel.
        Page.waitFor(() -> mark(grid, 0).getVisibility() == View.VISIBLE);
        assertEquals("Gate", title.getText().toString());
        assertEquals(View.INVISIBLE, mark(grid, 1).getVisibility());

        // Tapping row 2 moves both the mark and the title to that channel and hides row 0's mark.
        grid.findViewHolderForAdapterPosition(2).itemView.performClick();
        Page.waitFor(() -> mark(grid, 2).getVisibility() == View.VISIBLE);
        assertEquals("Office", title.getText().toString());
        assertEquals(View.INVISIBLE, mark(grid, 0).getVisibility());

        live.findViewById(R.id.ll_back).performClick();
        assertTrue(live.isFinishing());
    }

    @Test
    public void leavingWhileChannelStartsClosesDialog() throws Exception {
        login("{\"ip\":\"127.0.0.1\",\"port\":80,\"userName\":\"admin\",\"password\":\"admin123\"}");
        ActivityController<PlayLiveActivity> live = Robolectric.buildActivity(PlayLiveActivity.class, shadowOf(activity).getNextStartedActivity());
        // Stopping at resume, without polling for playback, catches the progress dialog while it
        // is still showing; destroying the screen must dismiss it.
        live.create().start().resume();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        live.pause().stop().destroy();
        assertFalse(progress.isShowing());
    }

    @Test
    public void loginFailures() throws Exception {
        // A wrong password fails the login check against the camera file, and the manager is
        // expected to show its English failure text.
        assertEquals("Login failed, please check if the input is correct.",
                login("{\"ip\":\"127.0.0.1\",\"port\":80,\"userName\":\"admin\",\"password\":\"wrong\"}"));
        // Without userName and password, the JSON read fails and a parse-failure message is shown.
        assertEquals("JSON解析失败", login("{\"ip\":\"127.0.0.1\",\"port\":80}"));
    }

    @Test
    public void devinfoIsEmptyWindow() {
        DevinfoActivity info = Robolectric.buildActivity(DevinfoActivity.class).setup().get();
        // DevinfoActivity sets no content view, so the content frame has no children.
        assertEquals(0, ((android.view.ViewGroup) info.findViewById(android.R.id.content)).getChildCount());
    }
}
