/*
 * Runs the count-in before a beat recording. Each run shows the remaining count in tvLabel, calls
 * l1, and reposts itself on handler after beatMs until step[0] reaches 0. That final run starts an
 * AudioRecorder into a new timestamped WAV file and registers the recorder and file through X0 and
 * W0. It then posts a SelfStudyActivity$13$1 ticker, which carries on per beat and ends the
 * recording after recMs. The one-element arrays step, recFile and rec are shared by reference,
 * which is how the ticker reaches this runnable's recorder and file.
 */
package com.alsanex;

import android.app.Dialog;
import android.os.Handler;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alsanex.audio.AudioRecorder;

import java.io.File;

class SelfStudyActivity$13 implements Runnable {
    final SelfStudyActivity this$0;
    final int[] step;
    final TextView tvLabel;
    final int prepBeats;
    final Handler handler;
    final long beatMs;
    final File[] recFile;
    final AudioRecorder[] rec;
    final long recMs;
    final LinearLayout beatCard;
    final TextView tvNote;
    final String origLabel;
    final String origNote;
    final int barIdx;
    final int beatIdx;
    final int bpmVal;
    final int bpmMeas;
    final Dialog dialog;

    public SelfStudyActivity$13(SelfStudyActivity activity, int[] step, TextView tvLabel, int prepBeats, Handler handler, long beatMs, File[] recFile, AudioRecorder[] rec, long recMs, LinearLayout beatCard, TextView tvNote, String origLabel, String origNote, int barIdx, int beatIdx, int bpmVal, int bpmMeas, Dialog dialog) {
        this.this$0 = activity;
        this.step = step;
        this.tvLabel = tvLabel;
        this.prepBeats = prepBeats;
        this.handler = handler;
        this.beatMs = beatMs;
        this.recFile = recFile;
        this.rec = rec;
        this.recMs = recMs;
        this.beatCard = beatCard;
        this.tvNote = tvNote;
        this.origLabel = origLabel;
        this.origNote = origNote;
        this.barIdx = barIdx;
        this.beatIdx = beatIdx;
        this.bpmVal = bpmVal;
        this.bpmMeas = bpmMeas;
        this.dialog = dialog;
    }

    // Counts down the preparation beats, then starts recording
    @Override
    public void run() {
        // When O0 is false the run returns without reposting, which ends the count-in.
        if (!SelfStudyActivity.O0(this.this$0)) {
            return;
        } else {
            // If step[0] starts at prepBeats 4 and beatMs is 500, the labels 4, 3, 2 and 1 show at
            // 0, 500, 1000 and 1500 ms, and recording begins on the run at 2000 ms. Only the first
            // count, where step[0] equals prepBeats, passes true to l1.
            if (this.step[0] > 0) {
                this.tvLabel.setText(String.valueOf(this.step[0]));
                this.tvLabel.setTextColor(-22746);
                SelfStudyActivity.l1(this.this$0, this.step[0] == this.prepBeats);
                this.step[0]--;
                this.handler.postDelayed(this, this.beatMs);
            } else {
                this.tvLabel.setText("🎙");
                this.tvLabel.setTextColor(-2937041);
                SelfStudyActivity.l1(this.this$0, true);
                File dir = this.this$0.getExternalFilesDir(null);
                // Falls back to the app's internal files directory when getExternalFilesDir
                // returns null.
                if (dir == null) {
                    dir = this.this$0.getFilesDir();
                }

                File recDir = new File(dir, "recordings");
                // The result of mkdirs is ignored; it is also false when the directory already
                // exists.
                recDir.mkdirs();
                // The current time in the file name keeps successive takes from overwriting each
                // other.
                this.recFile[0] = new File(recDir, "beat_" + System.currentTimeMillis() + ".wav");
                this.rec[0] = new AudioRecorder();

                // A failure while choosing the audio source is swallowed, so startRecording is
                // still called below.
                try {
                    this.rec[0].setAudioSource(6);
                } catch (Exception e) {
                }

                this.rec[0].startRecording(this.recFile[0]);
                SelfStudyActivity.X0(this.this$0, this.rec[0]);
                SelfStudyActivity.W0(this.this$0, this.recFile[0]);
                // recEndWall is measured from the start of recording, so recMs covers only the
                // recording and not the count-in.
                long recEndWall = System.currentTimeMillis() + this.recMs;
                // Starts at 1 because this run already played the accented first beat of the
                // recording.
                final int[] beatCounter = new int[]{1};
                SelfStudyActivity$13$1 beatTicker = new SelfStudyActivity$13$1(this, recEndWall, beatCounter);
                // The first ticker run comes one beat later, which keeps the count-in's beat
                // spacing.
                this.handler.postDelayed(beatTicker, this.beatMs);
            }

        }
    }
}
