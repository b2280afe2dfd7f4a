package com.alsanex;

import android.util.Log;
import android.widget.Toast;

import com.alsanex.audio.OfflineAnalyzer;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Receives server analysis results. It turns each note into a NoteEvent and stores the notes and
 * BPM in BarEvaluationDataHolder. Errors are only logged.
 */
class DetectActivity$3 implements ApiService.ApiArrayCallback {
   final DetectActivity activity;

   public DetectActivity$3(DetectActivity activity) {
      this.activity = activity;
   }

   @Override
   public void onSuccess(JSONArray notesJson, int serverBpm) {
      try {
         ArrayList<OfflineAnalyzer.NoteEvent> notes = new ArrayList<>();

         for(int index = 0; index < notesJson.length(); ++index) {
            JSONObject noteJson = notesJson.getJSONObject(index);
            float frequency = (float)noteJson.optDouble("frequency", 440.0D);
            float startMs = (float)noteJson.optDouble("startMs", 0.0D);
            // A missing endMs defaults to 500 ms after the start, e.g. startMs 1200 gives 1700.
            float endMs = (float)noteJson.optDouble("endMs", 500.0F + startMs);
            OfflineAnalyzer.NoteEvent event = new OfflineAnalyzer.NoteEvent(frequency, startMs, endMs);
            // When midi or noteName is absent, the value set by the constructor is kept.
            event.midiNote = noteJson.optInt("midi", event.midiNote);
            event.noteName = noteJson.optString("noteName", event.noteName);
            event.confidence = (float)noteJson.optDouble("confidence", 0.8D);
            event.groupIndex = noteJson.optInt("group", -1);
            event.hasReference = false;
            notes.add(event);
         }

         // An empty result leaves the held notes and BPM from earlier untouched and shows no
         // toast.
         if (!notes.isEmpty()) {
            BarEvaluationReportActivity.BarEvaluationDataHolder.setServerAnalysisNotes(notes);
            BarEvaluationReportActivity.BarEvaluationDataHolder.setServerBpm(serverBpm);
            // The toast is posted to the main handler so it shows on the UI thread, whatever
            // thread delivers this callback.
            DetectActivity.getMainHandler(this.activity).post(() -> toastResult(notes));
         }
      } catch (Exception e) {
         Log.e("DetectActivity", "解析服务器结果失败", e);
      }

   }

   @Override
   public void onError(String message) {
      Log.d("DetectActivity", "服务器分析失败(不影响本地结果): " + message);
   }

   private void toastResult(List notes) {
      // 0 is Toast.LENGTH_SHORT.
      Toast.makeText(this.activity, "服务器分析完成，检出 " + notes.size() + " 个音", 0).show();
   }
}
