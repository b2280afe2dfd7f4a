/*
 * Serves as the button handler for many dialogs, each instance bound by id to one static handler
 * in a screen class. target is the object that handler acts on, and argument carries the
 * dialog-specific input, such as an EditText, a JSON value or a score entry. onClick forwards
 * both, together with the dialog and the which index it got from DialogInterface.
 */
package com.alsanex;

import android.content.DialogInterface;
import android.widget.EditText;

import com.alsanex.photo.PhotoPreprocess;
import com.alsanex.v2.model.ScoreLibrary;

import org.json.JSONArray;
import org.json.JSONObject;

public final class DialogOptionClickListener implements DialogInterface.OnClickListener {
    public final int id;
    public final Object target;
    public final Object argument;

    /**
     * Both Object parameters are cast per id inside onClick, so the caller must pair them
     * correctly. For example, id 4 needs a MyScoreLibraryActivity and a ScoreLibrary.ScoreEntry; a
     * mismatch throws ClassCastException only when a button is pressed.
     */
    public DialogOptionClickListener(Object obj, int i, Object obj2) {
        this.id = i;
        this.target = obj;
        this.argument = obj2;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.id) {
            case 0:
                TeacherAssignActivity.SongListCallback.pickSongItem((TeacherAssignActivity.SongListCallback) this.target, (JSONArray) this.argument, dialogInterface, i);
                return;
            case 1:
                InviteCallback.onInviteDialogClick((InviteCallback) this.target, (String) this.argument, dialogInterface, i);
                return;
            case 2:
                BoxCodeReaderActivity.onReadClicked((BoxCodeReaderActivity) this.target, (EditText) this.argument, dialogInterface, i);
                return;
            case 3:
                HardwareActivateActivity.onBoxIpConfirmed((HardwareActivateActivity) this.target, (EditText) this.argument, dialogInterface, i);
                return;
            case 4:
                MyScoreLibraryActivity.deleteScore((MyScoreLibraryActivity) this.target, (ScoreLibrary.ScoreEntry) this.argument, dialogInterface, i);
                return;
            case 5:
                PhotoOcrActivity.onUploadAnywayClicked((PhotoOcrActivity) this.target, (PhotoPreprocess.Result) this.argument, dialogInterface, i);
                return;
            case 6:
                PlanListActivity.openDueReminder((PlanListActivity) this.target, (JSONObject) this.argument, dialogInterface, i);
                return;
            case 7:
                RecordRefActivity.dispatchTeacherAssignNext((RecordRefActivity) this.target, (String) this.argument, dialogInterface, i);
                return;
            case 8:
                TeacherClassDetailActivity.confirmAddStudent((TeacherClassDetailActivity) this.target, (EditText) this.argument, dialogInterface, i);
                return;
            case 9:
                TeacherClassesActivity.onCreateDialogConfirm((TeacherClassesActivity) this.target, (EditText) this.argument, dialogInterface, i);
                return;
            // Id 10, and every id above 9 or below 0, reaches the TeacherRecordingActivity
            // handler.
            default:
                TeacherRecordingActivity.onUploadConfirmed((TeacherRecordingActivity) this.target, (EditText) this.argument, dialogInterface, i);
                return;
        }
    }
}
