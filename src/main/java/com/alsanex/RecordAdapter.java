/*
 * Binds a list of practice records to RecyclerView rows. Each row is inflated from item_record,
 * and ViewHolder looks up its six text views once. onBindViewHolder then fills them from the
 * record at that position and tints the grade by its letter.
 */
package com.alsanex;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class RecordAdapter extends RecyclerView.Adapter<RecordAdapter.ViewHolder> {

    /**
     * Held by reference and not copied, so the caller's later changes to this list show only after
     * the adapter is told to refresh.
     */
    private List<RecordActivity.PracticeRecord> records;

    public RecordAdapter(List<RecordActivity.PracticeRecord> records) {
        this.records = records;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with the parent but attachToRoot false gives the row the RecyclerView's layout
        // params while leaving attachment to the RecyclerView.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_record, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        RecordActivity.PracticeRecord record = records.get(position);
        
        holder.tvIcon.setText(record.icon);
        holder.tvTitle.setText(record.title);
        holder.tvDuration.setText(record.duration);
        holder.tvDate.setText(record.date);
        // Appending the unit suffix makes this a String, e.g. a score of 87 is shown as 87分.
        holder.tvScore.setText(record.score + "分");
        holder.tvGrade.setText(record.grade);
        
        // 设置等级颜色
        int gradeColor = getGradeColor(record.grade);
        holder.tvGrade.setTextColor(gradeColor);
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Only the exact letters S, A, B, C and D get their own colours; any other grade string,
     * lowercase included, falls through to white.
     */
    private int getGradeColor(String grade) {
        switch (grade) {
            case "S": return 0xFFFFD700; // 金色
            case "A": return 0xFF00FF00; // 绿色
            case "B": return 0xFF00AAFF; // 蓝色
            case "C": return 0xFFFFAA00; // 橙色
            case "D": return 0xFFFF4444; // 红色
            default: return 0xFFFFFFFF;  // 白色
        }
    }

    /**
     * Caches the row's views so findViewById runs once per inflated row, not on every bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvIcon;
        TextView tvTitle;
        TextView tvDuration;
        TextView tvDate;
        TextView tvScore;
        TextView tvGrade;

        public ViewHolder(View itemView) {
            super(itemView);
            tvIcon = itemView.findViewById(R.id.tvIcon);
            tvTitle = itemView.findViewById(R.id.tvTitle);
            tvDuration = itemView.findViewById(R.id.tvDuration);
            tvDate = itemView.findViewById(R.id.tvDate);
            tvScore = itemView.findViewById(R.id.tvScore);
            tvGrade = itemView.findViewById(R.id.tvGrade);
        }
    }
}
