/*
 * Backs a RecyclerView with one mixed list of category and course models, and picks a row layout
 * for each element by its runtime class. getItemViewType picks the type, onCreateViewHolder
 * inflates the matching layout and holder, and onBindViewHolder fills that holder from the same
 * list position. Course rows show one of three states (downloaded, downloading, not downloaded)
 * and send taps and button presses to the callback. setCallback must run before any row is
 * clicked.
 */
package com.drametro.mobile.mobius_enterprise.app_lms.library;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drametro.mobile.mobius_enterprise.app_lms.R;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCategoryModel;
import com.drametro.mobile.mobius_enterprise.app_lms.models.LibraryCourseModel;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CatgeoryViewHolder;
import com.drametro.mobile.mobius_enterprise.app_lms.utils.CourseViewHolder;

import java.util.List;

public class LibraryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared by all methods; it mixes LibraryCategoryModel and LibraryCourseModel entries, and its
     * order is the on-screen order.
     */
    private List<Object> mObjects;
    /**
     * View-type codes returned by getItemViewType and matched in both switch statements, so they
     * must stay distinct.
     */
    private final int CATEGORY = 0, COURSE = 1;

    private LibraryPresenter mLibraryPresenter;

    private ILibraryAdapterCallback libraryAdapterCallback;

    /**
     * Swaps the backing list without notifying the RecyclerView, so the caller must trigger a
     * refresh before the new rows appear.
     */
    public void setObjects(List<Object> mObjects) {
        Log.d("Alex", "called setObjects");
        this.mObjects = mObjects;
    }

    public LibraryAdapter(List<Object> objects) {
        mObjects = objects;
    }

    public void setCallback(ILibraryAdapterCallback callback) {
        this.libraryAdapterCallback = callback;
    }

    /**
     * Returns 0 for a category model and 1 for a course model; any other element yields -1, which
     * matches no case in onCreateViewHolder, so that method returns null.
     */
    @Override
    public int getItemViewType(int position) {
        Object object = mObjects.get(position);
        if (object instanceof LibraryCategoryModel) {
            //category
            return CATEGORY;
        } else if (object instanceof LibraryCourseModel) {
            //course
            return COURSE;
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Log.d("Alex", "called onRecyclerViewHolder "+viewType);
        RecyclerView.ViewHolder viewHolder = null;
        View itemView = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case CATEGORY:
                itemView = inflater.inflate(R.layout.list_item_library_category, parent, false);
                viewHolder = new CatgeoryViewHolder(itemView);
                break;
            case COURSE:
                itemView = inflater.inflate(R.layout.list_item_library_course, parent, false);
                viewHolder = new CourseViewHolder(itemView);
                break;
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Log.d("Alex", "called onBindViewHolder "+position);
        // Dispatches on the holder's view type instead of checking the element again, so each cast
        // relies on getItemViewType having reported this position's class.
        switch (holder.getItemViewType()) {
            case CATEGORY:
                CatgeoryViewHolder mCatgeoryViewHolder = (CatgeoryViewHolder) holder;
                ConfigureCategoryViewHolder(mCatgeoryViewHolder, position);
                break;
            case COURSE:
                CourseViewHolder mCourseViewHolder = (CourseViewHolder) holder;
                ConfigureCourseViewHolder(mCourseViewHolder, position);
        }
    }

    /**
     * Sets the category title and makes a tap on the row call pushManifest with the position
     * captured at bind time.
     */
    private void ConfigureCategoryViewHolder(CatgeoryViewHolder holder, final int position) {
        final LibraryCategoryModel mLibraryCategoryModel = (LibraryCategoryModel) mObjects.get(position);
        if (mLibraryCategoryModel != null) {
            holder.getCategoryTitle().setText(mLibraryCategoryModel.getTitle());
            holder.getCategoryLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    libraryAdapterCallback.pushManifest(position);
                }
            });
        }

    }

    /**
     * Shows the cover, title and description, then one of three states checked in order:
     * downloaded shows the play icon and a delete button, in progress hides both, and otherwise a
     * download button shows. The progress label is filled from the model but is visible only when
     * its show flag is set.
     */
    private void ConfigureCourseViewHolder(CourseViewHolder holder, final int position) {
        final LibraryCourseModel libraryCourseModel = (LibraryCourseModel) mObjects.get(position);
        Log.d("ConfigureCourseViewHolder::id", String.valueOf(libraryCourseModel.getId()));

        if (libraryCourseModel != null) {
            holder.getImageView().setImageResource(libraryCourseModel.getCourseCoverImage());

            holder.getCourseTitle().setText(libraryCourseModel.getTitle());
            holder.getCourseDescription().setText(libraryCourseModel.getDescription());
            if (libraryCourseModel.isDownloaded()) {
                Log.d("ConfigureCourseViewHolder", "downloaded");
                holder.getPlayIconLibrary().setVisibility(View.VISIBLE);
                holder.getOperationButton().setVisibility(View.VISIBLE);
                holder.getOperationButton().setText(R.string.delete);
            } else if (libraryCourseModel.isCourseDownloadInProgress()) {
                Log.d("ConfigureCourseViewHolder", "in-progress");
                holder.getPlayIconLibrary().setVisibility(View.GONE);
                holder.getOperationButton().setVisibility(View.GONE);
            } else {
                Log.d("ConfigureCourseViewHolder", "not downloaded");
                holder.getPlayIconLibrary().setVisibility(View.GONE);
                holder.getOperationButton().setVisibility(View.VISIBLE);
                holder.getOperationButton().setText(R.string.download);
            }

            holder.getDownloadProgress().setText(libraryCourseModel.getDownloadProgress());

            if (libraryCourseModel.isShowDownloadProgress()) {
                holder.getDownloadProgress().setVisibility(View.VISIBLE);
            } else {
                holder.getDownloadProgress().setVisibility(View.GONE);
            }

            // The listener reads the model's flags at click time, so a course marked downloaded
            // after binding starts. Any row that is not downloaded, including one still
            // downloading, opens the download dialog.
            holder.getCourseLayout().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (libraryCourseModel.isDownloaded()) {
                        libraryAdapterCallback.startCourse(position);
                    } else {
                        libraryAdapterCallback.openDownloadDialog(position);
                    }
                }
            });

            // Uses the same model reference: the button offers the download dialog until the
            // course is downloaded, then the delete dialog.
            holder.getOperationButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!libraryCourseModel.isDownloaded()) {
                        libraryAdapterCallback.openDownloadDialog(position);
                    } else {
                        libraryAdapterCallback.openDeleteDialog(position);
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        Log.d("Alex", "getItemCount "+ mObjects.size());
        return mObjects.size();
    }

    /**
     * Implemented by the screen that hosts the list; each method receives the adapter position of
     * the tapped row, as captured when the row was bound.
     */
    public interface ILibraryAdapterCallback {

        void pushManifest(int position);

        void startCourse(int position);

        void openDownloadDialog(int position);

        void openDeleteDialog(int position);
    }
}
