/*
 * RecyclerView adapter that shows each AnswerModel as a checkbox row, keeping the list passed to
 * its constructor by reference so the owner's later additions and toggles are what it displays. It
 * never changes selection itself: a tap on the row, the text or the checkbox is forwarded as a
 * position to the callback. The callback is expected to flip the model and notify the adapter so
 * the row is rebound. setCallback must be called before any tap, because the listeners call the
 * callback without a null check.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.assessment.mcq_multiple;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

import java.util.List;

class AnswerModelAdapter extends RecyclerView.Adapter<AnswerModelAdapter.AnswerViewHolder> {

    /**
     * Shared with the owner; getItemCount reads its current size, so the owner must notify after
     * adding items.
     */
    private List<AnswerModel> mAnswerModels;
    private AnswerModelAdapterCallback mAnswerModelAdapterCallback;

    void setCallback(AnswerModelAdapterCallback answerModelAdapterCallback) {
        mAnswerModelAdapterCallback = answerModelAdapterCallback;
    }

    @Override
    public AnswerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.list_item_checkbox, parent, false);
        return new AnswerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final AnswerViewHolder holder, int position) {
        holder.setData(position);
    }

    @Override
    public int getItemCount() {
        return mAnswerModels.size();
    }

    class AnswerViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout mOptionLayout;
        private CheckBox mCheckBox;
        private RobotoTextView mAnswerTextView;

        AnswerViewHolder(View view) {
            super(view);
            mOptionLayout = (LinearLayout) view.findViewById(R.id.option);
            mCheckBox = (CheckBox) view.findViewById(R.id.checkbox);
            mAnswerTextView = (RobotoTextView) view.findViewById(R.id.answer);
        }

        /**
         * The checkbox state is taken from the model on every bind, so a recycled row never keeps
         * the state of the option it showed before.
         */
        public void setData(final int position) {
            AnswerModel answer = mAnswerModels.get(position);
            mAnswerTextView.setText(answer.getText());
            mCheckBox.setChecked(answer.isSelected());

            // The position is captured at bind time; it stays correct only while items are not
            // inserted or removed without rebinding.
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

            // A click already toggles the checkbox on screen; the callback then flips the model
            // and notifyItemChanged rebinds from it, so view and model end up agreeing.
            mCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mAnswerModelAdapterCallback.selectAnswer(position);
                }
            });
        }
    }

    AnswerModelAdapter(List<AnswerModel> answerModels) {
        mAnswerModels = answerModels;
    }

    interface AnswerModelAdapterCallback {

        void selectAnswer(int position);
    }
}
