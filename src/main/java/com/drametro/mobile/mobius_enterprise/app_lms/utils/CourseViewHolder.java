/*
 * Keeps references to the views of one course row in a list, found once when the holder is built,
 * so an adapter can fill a recycled row without searching its layout again. Each getter returns
 * the cached view, and each setter swaps the cached reference for another view. The item layout
 * must contain the ids looked up in the constructor, with the view types the casts expect.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.utils;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.external.RobotoTextView;

/**
 * Custom ViewHolder
 * Store return and reuse views to enable smoother scrolling.
 * Used to store all View references for a single course
 */
public class CourseViewHolder extends RecyclerView.ViewHolder {

    /**
     * Root layout of the row, looked up by the id courseLayout.
     */
    private RelativeLayout courseLayout;
    private ImageView imageView;
    private RobotoTextView courseTitle;
    private RobotoTextView courseDescription;
    private RobotoTextView operationButton;
    private RobotoTextView downloadProgress;
    private RobotoTextView playIconLibrary;

    /**
     * Runs once for each holder that RecyclerView creates. An id missing from the inflated layout
     * leaves its field null, and a view of a different type makes its cast throw
     * ClassCastException.
     */
    public CourseViewHolder(View itemView) {
        super(itemView);

        courseLayout = (RelativeLayout) itemView.findViewById(R.id.courseLayout);
        // The image view is looked up by the id libraryCourseImage, not by a name matching the
        // field.
        imageView = (ImageView) itemView.findViewById(R.id.libraryCourseImage);
        courseTitle = (RobotoTextView) itemView.findViewById(R.id.courseTitle);
        courseDescription = (RobotoTextView) itemView.findViewById(R.id.courseDescription);
        operationButton = (RobotoTextView) itemView.findViewById(R.id.operationButton);
        downloadProgress = (RobotoTextView) itemView.findViewById(R.id.downloadProgress);
        // This text view is looked up by the id play_icon_library.
        playIconLibrary = (RobotoTextView) itemView.findViewById(R.id.play_icon_library);
    }

    /**
     * Replaces only the reference held here; the item view and its children stay as they are.
     */
    public void setCourseLayout(RelativeLayout courseLayout) {
        this.courseLayout = courseLayout;
    }

    public RelativeLayout getCourseLayout() {
        return this.courseLayout;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public ImageView getImageView() {
        return this.imageView;
    }

    public RobotoTextView getPlayIconLibrary() {
        return playIconLibrary;
    }

    public void setPlayIconLibrary(RobotoTextView playIconLibrary) {
        this.playIconLibrary = playIconLibrary;
    }

    public void setCourseTitle(RobotoTextView courseTitle) {
        this.courseTitle = courseTitle;
    }

    public RobotoTextView getCourseTitle() {
        return this.courseTitle;
    }

    public void setCourseDescription(RobotoTextView courseDescription) {
        this.courseDescription = courseDescription;
    }

    public RobotoTextView getCourseDescription() {
        return this.courseDescription;
    }

    public void setOperationButton(RobotoTextView operationButton) {
        this.operationButton = operationButton;
    }

    public RobotoTextView getOperationButton() {
        return this.operationButton;
    }

    public void setDownloadProgress(RobotoTextView downloadProgress) {
        this.downloadProgress = downloadProgress;
    }

    public RobotoTextView getDownloadProgress() {
        return this.downloadProgress;
    }
}
