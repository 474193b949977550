/*
 * Shows a list of AnswerModel rows, each with a radio button and a text, and turns any tap on a
 * row into a callback carrying that row's position. The adapter keeps the list reference passed to
 * its constructor, so the owner fills or edits that list and then calls the notify methods to
 * redraw. The adapter never changes selection itself; it only reflects each model's flag.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.tfRadio;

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

    interface AnswerModelAdapterCallback {
        void selectAnswer(int position);
    }

    private AnswerModelAdapterCallback mAnswerModelAdapterCallback;

    /**
     * Must be set before the user can tap a row, since every click listener calls it directly.
     */
    void setCallback(AnswerModelAdapterCallback answerModelAdapterCallback) {
        this.mAnswerModelAdapterCallback = answerModelAdapterCallback;
    }

    class AnswerViewHolder extends RecyclerView.ViewHolder {
        private RobotoTextView mAnswerTextView;
        private LinearLayout mOptionLayout;
        private RadioButton mRadioButton;

        AnswerViewHolder(final View v) {
            super(v);
            mOptionLayout = (LinearLayout) v.findViewById(R.id.option1);
            mRadioButton = (RadioButton) v.findViewById(R.id.radio);
            mAnswerTextView = (RobotoTextView) v.findViewById(R.id.answer1);
        }

        /**
         * Rebinds both the text and the checked state on every call, because recycled holders
         * still carry the previous row's values.
         */
        public void setData(final int position) {
            final AnswerModel answerModel = mAnswerModels.get(position);
            mAnswerTextView.setText(answerModel.getText());
            mRadioButton.setChecked(answerModel.isSelected());

            // The layout, the text and the radio button all report the same position, so a tap
            // anywhere on the row has one effect.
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
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_radio, parent, false);
        return new AnswerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(AnswerViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return mAnswerModels.size();
    }

    /**
     * Stores the caller's list itself, so the item count and the rows follow it as it changes.
     */
    AnswerModelAdapter(List<AnswerModel> answerModels) {
        mAnswerModels = answerModels;
    }
}
