package dev.km.android.chargemeter.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import dev.km.android.chargemeter.Models.LanguageModel;
import dev.km.android.chargemeter.R;

import java.util.ArrayList;

/**
 * A row per language. Selection lives in the models themselves, in the list the activity owns,
 * so the activity reads the choice back from the same list.
 */
public class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {
    /* Variables */
    private final Context context;
    private final ArrayList<LanguageModel> languageModels;

    public LanguageAdapter(Context context, ArrayList<LanguageModel> languageModels) {
        this.context = context;
        this.languageModels = languageModels;
    }

    /* Override Methods */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_language, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        LanguageModel languageModel = languageModels.get(position);
        holder.nameTxt.setText(languageModel.getLanguageName());
        holder.selectedRadio.setChecked(languageModel.isSelected());
        // Only one row is selected at a time: a tap clears every other row.
        holder.itemView.setOnClickListener(view -> {
            for (LanguageModel model : languageModels) {
                model.setSelected(model == languageModel);
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return languageModels.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView nameTxt;
        private final RadioButton selectedRadio;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            nameTxt = itemView.findViewById(R.id.language_item_name);
            selectedRadio = itemView.findViewById(R.id.language_item_radio);
        }
    }
}
