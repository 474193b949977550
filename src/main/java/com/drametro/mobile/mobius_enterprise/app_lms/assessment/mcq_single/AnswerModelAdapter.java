/*
 * Shows a list of AnswerModel options as radio-button rows and turns every tap into a position
 * reported to an AnswerModelAdapterCallback. The adapter keeps the caller's list, not a copy. The
 * callback can therefore change selection flags in that same list and then notify rows to rebind;
 * the adapter itself never changes a flag. setCallback must run before the first tap, since every
 * click listener calls the callback directly.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_single;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

import java.util.List;

class AnswerModelAdapter extends RecyclerView.Adapter<AnswerModelAdapter.AnswerViewHolder> {
    private List<AnswerModel> mAnswerModels;

    /**
     * Receives the adapter position of the row whose layout, text or radio button was tapped.
     */
    interface AnswerModelAdapterCallback {
        void selectAnswer(int position);
    }

    private AnswerModelAdapterCallback mAnswerModelAdapterCallback;

    void setCallback(AnswerModelAdapterCallback callback) {
        mAnswerModelAdapterCallback = callback;
    }

    class AnswerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mOptionLayout;
        private RobotoTextView mAnswerTextView;
        private RadioButton mRadioButton;

        AnswerViewHolder(final View itemView) {
            super(itemView);

            mOptionLayout = (LinearLayout) itemView.findViewById(R.id.option1);
            mRadioButton = (RadioButton) itemView.findViewById(R.id.radio);
            mAnswerTextView = (RobotoTextView) itemView.findViewById(R.id.answer1);
        }

        public void setData(final int position) {
            AnswerModel model = mAnswerModels.get(position);
            mAnswerTextView.setText(model.getText());
            // The checked state comes only from the model, so whatever the radio button shows
            // after its own click is replaced when the callback's notify rebinds this row.
            mRadioButton.setChecked(model.isSelected());


            // Listeners are set again on every bind because a recycled holder may last have shown
            // another position. All three views route to the same call, so a tap anywhere on the
            // row counts.
            mOptionLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAnswerModelAdapterCallback.selectAnswer(position);
                }
            });

            mAnswerTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAnswerModelAdapterCallback.selectAnswer(position);
                }
            });

            mRadioButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAnswerModelAdapterCallback.selectAnswer(position);
                }
            });
        }
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(
                parent.getContext()).inflate(R.layout.list_item_radio, parent, false);
        return new AnswerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final AnswerViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return mAnswerModels.size();
    }

    AnswerModelAdapter(List<AnswerModel> answerModels) {
        mAnswerModels = answerModels;
    }
}
